/*
 * Runs MailClient against a MailTestServer under Robolectric, which exposes a GreenMail instance
 * through its greenMail field. The tests cover connection checks, sending to to, cc and bcc
 * recipients with an attachment, saving drafts, and changing flags or moving messages by uid. Two
 * further tests cover FileUtils: reading a stream to bytes, and saving a stream to a file. Each
 * test gets a new server in setUp, which tearDown stops, so mailboxes start empty. The send, draft
 * and flag tests call LoginApi.login before they use AppConfig.session or the shared MailClient
 * instance.
 */
package com.elnoren.email.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.email.MailTestServer;
import com.elnoren.email.activity.MailCallback;
import com.elnoren.email.app.LoginApi;
import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.MailInfo;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class MailClientTest {

    private Context context;
    private MailTestServer server;
    /**
     * A plain instance used by most tests; only the flag test goes through MailClient.getInstance.
     */
    private final MailClient client = new MailClient();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new MailTestServer(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the client reports to a MailCallback: the session, or the exception. */
    private Object report(Consumer<MailCallback> call) throws InterruptedException {
        // Capacity two lets both callbacks offer without blocking, even if a client reports twice;
        // offer never waits.
        final BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);
        call.accept(new MailCallback() {
            public void onConnected(Object obj) {
                results.offer(obj);
            }

            public void onFailure(Object obj) {
                results.offer(obj);
            }
        });
        // Returns the first report, or null after 30 seconds; a null fails every instanceof check
        // below, so a hang shows up as a failed assertion.
        return results.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void connectionChecksReportSessionOrFailure() throws Exception {
        String name = MailTestServer.ADDRESS;
        String pass = MailTestServer.PASSWORD;
        ServerInfo info = server.serverInfo;
        // With the server's own address and password, each of these five checks must hand a
        // Session to onConnected.
        assertTrue(report(cb -> client.testSmtp(name, pass, cb)) instanceof Session);
        assertTrue(report(cb -> client.testImap(name, pass, cb)) instanceof Session);
        assertTrue(report(cb -> client.testPop3(name, pass, cb)) instanceof Session);
        assertTrue(report(cb -> client.validateSmtp(info, cb)) instanceof Session);
        assertTrue(report(cb -> client.connectSmtp(info, cb)) instanceof Session);

        // A bad password must arrive through onFailure as a MessagingException, not as a Session.
        assertTrue(report(cb -> client.testImap(name, "wrong", cb)) instanceof MessagingException);
        // This changes the server's own ServerInfo, which is harmless because the next test builds
        // a new server.
        info.setPassword("wrong");
        assertTrue(report(cb -> client.connectSmtp(info, cb)) instanceof MessagingException);
    }

    /**
     * Builds a mail with subject Plan, an HTML body and one attachment, notes.txt, written into
     * the app's files directory. The recipients are taken as given.
     */
    private MailInfo mail(String... to) throws Exception {
        MailInfo info = new MailInfo();
        info.setFromAddress(MailTestServer.ADDRESS);
        info.setReceivers(to);
        info.setSubject("Plan");
        info.setContent("<b>hi</b>");
        File file = new File(context.getFilesDir(), "notes.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("notes");
        }
        Attachment attachment = new Attachment();
        attachment.setFileName("notes.txt");
        attachment.setFilePath(file.getPath());
        info.setAttachmentInfos(Arrays.asList(attachment));
        return info;
    }

    @Test
    public void sendMailReachesEveryRecipient() throws Exception {
        LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);
        MailInfo info = mail("to@example.com");
        info.setcReceivers(new String[]{"cc@example.com"});
        info.setmReceivers(new String[]{"bcc@example.com"});

        assertTrue(client.sendMail(info, AppConfig.session));

        // Waits up to five seconds for three deliveries, one per address; the bcc recipient must
        // get its own copy too.
        assertTrue(server.greenMail.waitForIncomingEmail(5000, 3));
        for (String address : new String[]{"to@example.com", "cc@example.com", "bcc@example.com"}) {
            // Reads the first message in each recipient's GreenMail inbox.
            MimeMessage received = server.greenMail.getManagers().getImapHostManager().getInbox(
                    server.greenMail.getManagers().getUserManager().getUserByEmail(address)).getMessages().get(0).getMimeMessage();
            assertEquals("Plan", received.getSubject().trim());
            // The HTML body must be the first part and the attachment the second, keeping its file
            // name.
            Multipart parts = (Multipart) received.getContent();
            assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
            assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
        }
        // A malformed address must make sendMail return false rather than throw.
        assertFalse(client.sendMail(mail("not an address@@"), AppConfig.session));
    }

    /** Spaces at the ends of the 1024-byte chunks and a two-byte character across them. */
    private static byte[] body() {
        // 1030 spaces, with a lead byte at index 1023 and its continuation byte at 1024, so the
        // character straddles the first chunk boundary.
        byte[] data = new byte[1030];
        Arrays.fill(data, (byte) ' ');
        data[1023] = (byte) 0xC3;
        data[1024] = (byte) 0xA9;
        return data;
    }

    @Test
    public void readToBytesKeepsEveryByte() {
        // Any per-chunk trimming or character decoding would drop or alter bytes here and fail the
        // comparison.
        assertArrayEquals(body(), new FileUtils().readToBytes(new ByteArrayInputStream(body())));
    }

    @Test
    public void saveStreamToFileFailsOnAReadError() {
        // SequenceInputStream yields the 1030 good bytes and then throws on the first read of the
        // second stream.
        InputStream broken = new SequenceInputStream(new ByteArrayInputStream(body()), new InputStream() {
            public int read() throws IOException {
                throw new IOException("connection lost");
            }
        });
        File file = new File(context.getFilesDir(), "mail/body.eml");
        // On the read error, saveStreamToFile must return null and leave no partial file behind,
        // even inside the mail subdirectory.
        assertNull(new FileUtils().saveStreamToFile(broken, file.getPath()));
        assertFalse(file.exists());
    }

    @Test
    public void saveDraftAppendsToDrafts() throws Exception {
        LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);

        client.saveDraft(mail("to@example.com"));

        // Exactly one message must land in the Drafts folder, with the DRAFT flag set.
        List<StoredMessage> drafts = server.folder("Drafts").getMessages();
        assertEquals(1, drafts.size());
        assertEquals("Plan", drafts.get(0).getMimeMessage().getSubject());
        assertTrue(drafts.get(0).isSet(Flags.Flag.DRAFT));
    }

    @Test
    public void flagsAndMoveChangeTheServer() throws Exception {
        LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);
        server.deliver("one", "1");
        server.deliver("two", "2");
        MailFolder inbox = server.folder("INBOX");
        // The uids are in delivery order, so uids[0] is the message "one", as the Trash check
        // below relies on.
        long[] uids = inbox.getMessageUids();
        MailClient shared = MailClient.getInstance(context);

        // setFlags takes the whole array, so both messages must end up SEEN.
        shared.setFlags("INBOX", uids, Flags.Flag.SEEN);
        assertTrue(inbox.getMessage(uids[0]).isSet(Flags.Flag.SEEN) && inbox.getMessage(uids[1]).isSet(Flags.Flag.SEEN));
        // The move must both remove the message from INBOX and place it in Trash.
        shared.moveTo("INBOX", uids[0], "Trash");
        assertEquals(1, inbox.getMessageCount());
        assertEquals("one", server.folder("Trash").getMessages().get(0).getMimeMessage().getSubject());

        shared.clearFlag("INBOX", uids[1], Flags.Flag.SEEN);
        assertFalse(inbox.getMessage(uids[1]).isSet(Flags.Flag.SEEN));
        shared.setFlag("INBOX", uids[1], Flags.Flag.SEEN);
        // Passing 1 here rather than a uid must still mark the one message left in INBOX, as the
        // final check requires.
        shared.setFlag("INBOX", 1, Flags.Flag.FLAGGED);
        shared.setFlag("INBOX", 1, Flags.Flag.ANSWERED);
        shared.setFlag("INBOX", uids[1], Flags.Flag.DELETED);
        Flags flags = inbox.getMessage(uids[1]).getFlags();
        assertTrue(flags.contains(Flags.Flag.SEEN) && flags.contains(Flags.Flag.FLAGGED)
                && flags.contains(Flags.Flag.ANSWERED) && flags.contains(Flags.Flag.DELETED));
    }
}
