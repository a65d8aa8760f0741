/*
 * Reads mail through MailClient into the local store (AttachmentUploader) and checks queries and
 * updates on it. setUp logs in and delivers two mails: message 1 is an HTML mail, and message 2 is
 * a plain text report with an attachment, a CC and the ANSWERED flag. Fetching happens in two
 * steps, envelopes by UID and then full mails by message number. The store tracks which mails
 * still lack detail.
 */
package com.elnoren.email.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.email.BoxTestHelper;
import com.elnoren.email.MailTestServer;
import com.elnoren.email.app.LoginApi;
import com.elnoren.email.bean.Email;
import com.elnoren.email.dao.AttachmentUploader;
import com.elnoren.email.utils.MailClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

@RunWith(RobolectricTestRunner.class)
public class MailReadTest {

    private Context context;
    private MailTestServer server;
    private MailClient client;
    private AttachmentUploader store;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new MailTestServer(context);
        // Login runs before the client is created, since it fills AppConfig's session and servers.
        LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);
        client = MailServiceFactory.create(context);
        store = new AttachmentUploader(context);
        server.deliver("html mail", "<p>hello</p>");
        // a plain text mail with one attachment, cc'd, already answered
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom("boss@example.com");
        message.setRecipients(Message.RecipientType.TO, MailTestServer.ADDRESS);
        message.setRecipients(Message.RecipientType.CC, "cc@example.com");
        message.setSubject("report");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("see file");
        MimeBodyPart file = new MimeBodyPart();
        file.setText("abc");
        file.setFileName("a.txt");
        message.setContent(new MimeMultipart(text, file));
        message.setFlag(Flags.Flag.ANSWERED, true);
        // saveChanges writes the MIME headers, Message-ID among them, which the lookup by message
        // ID relies on later.
        message.saveChanges();
        server.user.deliver(message);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void envelopeFirstThenFullMailIntoStore() throws Exception {
        List<Long> uids = client.listUids("INBOX");
        assertEquals(2, uids.size());

        // Envelopes carry no content. Each is saved under its message number, so both mails count
        // as lacking detail.
        for (MailReceiver envelope : client.fetchByUids("INBOX", new long[]{uids.get(0), uids.get(1)})) {
            assertTrue(envelope.getEmail().isEnvelope());
            assertNull(envelope.getEmail().getContent());
            store.saveMail(envelope, "INBOX", envelope.getEmail().getMessageNum());
        }
        assertEquals(2, store.getNoDetailEmails("INBOX").size());
        // The attachment flag of message 2 is already known from its envelope alone.
        assertTrue(store.getEmail(2, "INBOX").isHasAttachment());

        int[] ids = {1, 2};
        List<Email> mails = client.fetchByIds("INBOX", ids);
        // saveMails pairs each fetched mail with the id at the same index. Afterwards no mail
        // lacks detail.
        store.saveMails(mails, "INBOX", ids);
        assertTrue(store.getNoDetailEmails("INBOX").isEmpty());

        Email html = store.getEmail(1, "INBOX");
        assertTrue(html.isHtml());
        assertTrue(html.getContent().contains("<p>hello</p>"));
        assertEquals("someone@example.com", html.getFrom().getAddress());
        Email report = store.getEmail(2, "INBOX");
        assertFalse(report.isHtml());
        assertEquals("see file", report.getContent());
        assertEquals("cc@example.com", report.getCc()[0].getAddress());
        // isReplysign reflects the ANSWERED flag set in setUp.
        assertTrue(report.isReplysign());
        assertFalse(report.isSeen());
        assertEquals(Arrays.asList("a.txt"), report.getAttachments());
        assertEquals("abc", new String(mails.get(1).getAttachmentsInputStreamsList().get(0).readAllBytes()));
        // The last UID is that of the second mail, uids.get(1).
        assertEquals(String.valueOf(uids.get(1)), store.getLastUid("INBOX"));
        assertEquals("report", store.getEmailByMessageId(mails.get(1).getMessageId()).getSubject());
    }

    @Test
    public void storeQueriesAndUpdates() throws Exception {
        int[] ids = {1, 2};
        store.saveMails(client.fetchByIds("INBOX", ids), "INBOX", ids);
        // Page 0 lists newest first, so the report comes before the HTML mail.
        List<Email> page = store.getEmails("INBOX", 0, false);
        assertEquals("report", page.get(0).getSubject());
        assertEquals(1, store.getEmailsFrom("INBOX", 1).size());
        assertEquals(2, store.getEmails("INBOX", 1, true).size());

        Email report = page.get(0);
        store.updateStar(report, 1);
        store.updateReadFlag(report, 1);
        assertEquals("report", store.getStarEmails("INBOX").get(0).getSubject());
        // With the report marked read, only the HTML mail is unread. Setting the flag back to 0
        // makes 2 unread again.
        assertEquals("html mail", store.getUnreadEmails("INBOX").get(0).getSubject());
        store.updateReadFlag(report, 0);
        // updateEmail with 0 clears the reply mark stored for the report.
        store.updateEmail(report, 0);
        assertFalse(store.getEmail(2, "INBOX").isReplysign());
        assertEquals(2, store.getUnreadEmails("INBOX").size());

        // the server lists only the first mail's UID: the local copy of the other one goes
        assertTrue(store.hasUid(report.getMsgUID(), "INBOX"));
        store.deleteByIds("'" + page.get(1).getMsgUID() + "'", "INBOX");
        assertFalse(store.hasUid(report.getMsgUID(), "INBOX"));
        assertTrue(store.hasUid(page.get(1).getMsgUID(), "INBOX"));
        // Deleting by mail id removes the row. getEmail then returns an Email whose mail ID is 0,
        // not null.
        store.deleteByMailId(page.get(1).getMailID());
        assertEquals(0, store.getEmail(1, "INBOX").getMailID());
    }

    @Test
    public void getEmailDataServiceFetchesStoresAndCallsBack() throws Exception {
        final Email[] result = new Email[1];
        // fetch reports back asynchronously, so the result is awaited. Message 2 is the report,
        // and its mail ID must match the stored row.
        new GetEmailDataService(context, "INBOX", 2).fetch(new GetEmailDataService.EmailListener() {
            public void onSuccess(Email email) {
                result[0] = email;
            }

            public void onFailure() {
            }
        });
        BoxTestHelper.waitFor(() -> result[0] != null);
        assertEquals("report", result[0].getSubject());
        assertEquals(result[0].getMailID(), store.getEmail(2, "INBOX").getMailID());
    }
}
