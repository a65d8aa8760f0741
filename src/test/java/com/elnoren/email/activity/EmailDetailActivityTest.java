/*
 * Checks the mail detail screen, both when opened from the home list and when started directly
 * with an intent naming the folder and message number. Mails are placed in GreenMail folders
 * through BoxTestHelper. Some are also fetched with MailClient and saved locally with
 * AttachmentUploader before the screen opens. Results are read back as IMAP flags, started
 * intents, toasts and view texts. setUp builds a server for each test and tearDown stops it.
 */
package com.elnoren.email.activity;

import static com.elnoren.email.BoxTestHelper.append;
import static com.elnoren.email.BoxTestHelper.flags;
import static com.elnoren.email.BoxTestHelper.home;
import static com.elnoren.email.BoxTestHelper.popupClick;
import static com.elnoren.email.BoxTestHelper.put;
import static com.elnoren.email.BoxTestHelper.server;
import static com.elnoren.email.BoxTestHelper.shownList;
import static com.elnoren.email.BoxTestHelper.subjects;
import static com.elnoren.email.BoxTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.email.MailTestServer;
import com.elnoren.email.R;
import com.elnoren.email.app.LoginApi;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AttachmentUploader;
import com.elnoren.email.service.MailReceiver;
import com.elnoren.email.utils.MailClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

@RunWith(RobolectricTestRunner.class)
public class EmailDetailActivityTest {

    private Context context;
    private MailTestServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = server(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openedMailIsShownReadStarredAnsweredAndDeleted() throws Exception {
        // "other" is stored first, so the HTML mail is the second stored message, the one the flag
        // checks below read at index 1.
        put(server, "INBOX", "other");
        MimeMessage html = new MimeMessage((Session) null);
        html.setFrom("Ann <ann@example.com>");
        html.setRecipients(Message.RecipientType.TO, "Bob <bob@example.com>");
        html.setRecipients(Message.RecipientType.CC, "carl@example.com");
        html.setSubject("Hello");
        MimeBodyPart body = new MimeBodyPart();
        body.setContent("<p>Hi <a href=\"mailto:dan@example.com\">Dan</a></p>", "text/html");
        MimeBodyPart file = new MimeBodyPart();
        file.setText("notes");
        file.setFileName("notes.txt");
        html.setContent(new MimeMultipart(body, file));
        append(server, "INBOX", html, new Flags());
        EmailPullHomeActivity home = home(2);

        shadowOf(shownList(home)).performItemClick(1);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        assertEquals("Hello", text(detail, R.id.tv_mailsubject));
        assertEquals("Ann", text(detail, R.id.tv_from_nick));
        assertEquals("Bob", text(detail, R.id.tv_to_nick));
        assertEquals("carl", text(detail, R.id.tv_cc_nick));
        // The HTML body must be shown in the web view rather than as plain text.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.wv_mailcontent).getVisibility());
        // Fetched in full by the list, the stored mail lists its saved attachment.
        ((ViewGroup) detail.findViewById(R.id.attachGroup)).getChildAt(0).performClick();
        // The viewer intent's data path points at the saved file, and its bytes must be the
        // attachment's text "notes".
        String path = shadowOf(detail).getNextStartedActivity().getData().getPath();
        assertEquals("notes", new String(Files.readAllBytes(Paths.get(path))));
        // Opening the mail must set SEEN on the server copy.
        waitFor(() -> flags(server, "INBOX", 1).contains(Flags.Flag.SEEN));

        // The star button toggles: the first tap sets FLAGGED and shows the star mark, the second
        // clears the flag.
        detail.findViewById(R.id.iv_xing).performClick();
        waitFor(() -> flags(server, "INBOX", 1).contains(Flags.Flag.FLAGGED) && detail.findViewById(R.id.iv_star_flag).isShown());
        detail.findViewById(R.id.iv_xing).performClick();
        waitFor(() -> !flags(server, "INBOX", 1).contains(Flags.Flag.FLAGGED));

        detail.findViewById(R.id.btn_relay).performClick();
        // Choosing btn_no in the relay popup must start the editor in reply mode, editType 3.
        popupClick(R.id.btn_no);
        assertEquals(3, shadowOf(detail).getNextStartedActivity().getIntExtra("editType", 0));
        // mailto links are intercepted and their address is passed to the started activity as
        // emailAddress; the "+" address checks that such characters come through unchanged.
        detail.webViewClient.shouldOverrideUrlLoading(null, "mailto:dan@example.com");
        assertEquals("dan@example.com", shadowOf(detail).getNextStartedActivity().getStringExtra("emailAddress"));
        detail.webViewClient.shouldOverrideUrlLoading(null, "mailto:dan+news@example.com");
        assertEquals("dan+news@example.com", shadowOf(detail).getNextStartedActivity().getStringExtra("emailAddress"));

        // Delete finishes with an isDelete result. The home list then keeps only "other", and the
        // mail lands in Trash.
        detail.findViewById(R.id.iv_delete).performClick();
        waitFor(detail::isFinishing);
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isDelete", false));
        waitFor(() -> subjects(shownList(home)).equals(Arrays.asList("other")));
        assertEquals(1, server.greenMail.getManagers().getImapHostManager().getFolder(server.user, "Trash").getMessageCount());
    }

    @Test
    public void envelopeMailIsFetchedWithAttachmentsAndNavigationStopsAtTheEnds() throws Exception {
        put(server, "INBOX", "older");
        MimeMessage withFile = new MimeMessage((Session) null);
        withFile.setFrom("ann@example.com");
        withFile.setSubject("newer");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("see file");
        MimeBodyPart file = new MimeBodyPart();
        file.setText("notes");
        file.setFileName("notes.txt");
        withFile.setContent(new MimeMultipart(text, file));
        append(server, "INBOX", withFile, new Flags());
        AppConfig.loginResult = LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);
        // Fetches both mails by UID and saves each under its message number, so the detail screen
        // finds local copies, attachment included.
        for (MailReceiver receiver : MailClient.getInstance(context).fetchByUids("INBOX", new long[]{1, 2})) {
            new AttachmentUploader(context).saveMail(receiver, "INBOX", receiver.getEmail().getMessageNum());
        }

        // message_num_list orders the mails "2" then "1", and position 0 marks mail 2 as the
        // first, which sets where the arrows stop.
        Intent intent = new Intent(context, EmailDetailActivity.class)
                .putExtra("emailType", "INBOX").putExtra("emailId", 2).putExtra("position", 0)
                .putStringArrayListExtra("message_num_list", new ArrayList<String>(Arrays.asList("2", "1")));
        final EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.attachments != null);
        assertEquals("see file", text(detail, R.id.tv_mailcontent).trim());
        // Tapping tv_show reveals the attachment area, whose counter must read 1.
        detail.findViewById(R.id.tv_show).performClick();
        assertEquals("1", text(detail, R.id.file_num));
        ((ViewGroup) detail.findViewById(R.id.attachGroup)).getChildAt(0).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("notes.txt"));

        // At position 0 there is no earlier mail, so up only toasts. Down moves to "older", and a
        // second down passes the end of the list.
        detail.findViewById(R.id.arrow_up).performClick();
        assertEquals("This is the first mail", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.arrow_down).performClick();
        waitFor(() -> "older".equals(text(detail, R.id.tv_mailsubject)));
        detail.findViewById(R.id.arrow_down).performClick();
        assertEquals("No more mail", ShadowToast.getTextOfLatestToast());

        // The same mail opened with fromType 0 must start the editor in draft mode, editType 1,
        // straight from the relay button, without a popup.
        EmailDetailActivity draft = Robolectric.buildActivity(EmailDetailActivity.class,
                new Intent(intent).putExtra("fromType", 0)).setup().get();
        draft.findViewById(R.id.btn_relay).performClick();
        assertEquals(1, shadowOf(draft).getNextStartedActivity().getIntExtra("editType", 0));
    }

    @Test
    public void senderWithoutDomainIsShownAndTapsWaitForAMailWhoseFetchFailed() throws Exception {
        // Saved locally as message 5 only, never on the server; a sender with no domain part must
        // still be shown whole as the nick.
        MimeMessage local = new MimeMessage((Session) null);
        local.setFrom("ann");
        local.setText("no domain");
        local.setSentDate(new Date());
        new AttachmentUploader(context).saveMail(new MailReceiver(local, 5, false), "INBOX", 5);
        assertEquals("ann", text(inboxDetail(5), R.id.tv_from_nick));

        put(server, "INBOX", "gone");
        AppConfig.loginResult = LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);
        for (MailReceiver receiver : MailClient.getInstance(context).fetchByUids("INBOX", new long[]{1})) {
            new AttachmentUploader(context).saveMail(receiver, "INBOX", 1);
        }
        // The server copy is removed after the local save, so the detail screen's fetch for mail 1
        // has nothing to find.
        server.folder("INBOX").deleteAllMessages();
        EmailDetailActivity detail = inboxDetail(1);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Star, show and delete are tapped while the mail is unavailable. Running the main looper
        // then lets any posted work finish before the check that the screen stayed open.
        for (int id : new int[]{R.id.iv_xing, R.id.tv_show, R.id.iv_delete}) {
            detail.findViewById(id).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertFalse(detail.isFinishing());
    }

    /**
     * Opens the detail screen for an INBOX mail with no list or position extras.
     */
    private EmailDetailActivity inboxDetail(int emailId) {
        return Robolectric.buildActivity(EmailDetailActivity.class, new Intent(context, EmailDetailActivity.class)
                .putExtra("emailType", "INBOX").putExtra("emailId", emailId)).setup().get();
    }

    private static String text(EmailDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
