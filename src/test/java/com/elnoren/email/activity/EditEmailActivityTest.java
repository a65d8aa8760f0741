/*
 * Exercises the compose screen against a GreenMail user. Each test opens EditEmailActivity with an
 * editType extra (2 for a new mail, 1 for a draft, 3 for a reply, 4 for a forward, 5 from the
 * details edit button) and, when a stored mail is loaded, its folder and id. It then drives the
 * screen's views and checks what reached the server: sent mail through GreenMail's received
 * messages, and drafts and flags through the IMAP host manager cached in setUp. Some tests change
 * AppConfig server settings to force a send or a draft save to fail.
 */
package com.elnoren.email.activity;

import static com.elnoren.email.BoxTestHelper.put;
import static com.elnoren.email.BoxTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elnoren.email.MailTestServer;
import com.elnoren.email.R;
import com.elnoren.email.app.LoginApi;
import com.elnoren.email.bean.Recipient;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.photopicker.PhotoPickerActivity;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.StoredMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

@RunWith(RobolectricTestRunner.class)
public class EditEmailActivityTest {

    private MailTestServer server;
    /**
     * Cached once per test so the drafts helper and the assertions read the same user's folders.
     */
    private ImapHostManager imap;

    @Before
    public void setUp() throws Exception {
        server = new MailTestServer(RuntimeEnvironment.getApplication());
        imap = server.greenMail.getManagers().getImapHostManager();
        LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * When a folder is given, emailId is always 1, which matches the single mail each caller
     * stores in that folder before opening.
     */
    private EditEmailActivity open(int editType, String folder) {
        Intent intent = new Intent().putExtra("editType", editType);
        if (folder != null) {
            intent.putExtra("emailType", folder).putExtra("emailId", 1);
        }
        return Robolectric.buildActivity(EditEmailActivity.class, intent).setup().get();
    }

    /**
     * Writes a file under external storage whose content is its own name, for example "notes.txt"
     * holds the 9 bytes of "notes.txt", so the file and photo pickers have something to list.
     */
    private static File file(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    /** The attachment row's item at that position, laid out. */
    private static View item(RecyclerView row, int position) {
        // RecyclerView creates its view holders only during layout, so without measuring and
        // laying out the row findViewHolderForAdapterPosition would return null.
        row.measure(0, 0);
        row.layout(0, 0, 480, 100);
        return row.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Subjects of the drafts not flagged deleted. */
    private List<String> drafts() throws Exception {
        // Messages flagged DELETED may stay in the folder until expunged, so a replaced draft is
        // skipped here and only the current drafts are counted.
        List<String> subjects = new ArrayList<>();
        for (StoredMessage m : imap.getFolder(server.user, "Drafts").getMessages()) {
            if (!m.getFlags().contains(Flags.Flag.DELETED)) {
                subjects.add(m.getMimeMessage().getSubject());
            }
        }
        return subjects;
    }

    @Test
    public void composesWithTokensAndAttachmentsAndSendsToEveryRecipient() throws Exception {
        file("notes.txt");
        file("photo.jpg");
        final EditEmailActivity a = open(2, null);
        // The recipient list has to be loaded before typing; otherwise the autocomplete adapter
        // has nothing to filter.
        waitFor(() -> a.recipients != null);
        a.receiverView.requestFocus();
        a.receiverView.append("li");
        // "li" must narrow the suggestions to exactly one entry before that entry is committed.
        waitFor(() -> a.receiverView.getAdapter().getCount() == 1);
        a.receiverView.showDropDown();
        a.receiverView.onCommitCompletion(new CompletionInfo(0, 0, null));
        // The upper-case address duplicates the committed one; the next two assertions expect a
        // single recipient, stored in lower case.
        a.receiverView.addObject(new Recipient("Li", "LIHUA@example.com"));
        assertEquals(1, a.receiverView.getObjects().size());
        assertEquals("lihua@example.com", a.receiverView.getObjects().get(0).getEmail());
        a.copyView.addObject(new Recipient("Wang", "wangfang@example.com"));
        a.subjectEdit.setText("Plans");
        a.contentEditor.setHtml("<b>Hello</b>");

        // Picks row 0 of the file picker dialog (one of the files written above) and confirms with
        // OK.
        a.findViewById(R.id.write_email_file).performClick();
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.file_picker_list);
        files.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.file_picker_ok).performClick();
        a.findViewById(R.id.write_email_pic).performClick();
        // The photo picker is built as a separate activity, so its result intent is passed back to
        // the editor by hand through receiveResult.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        ((GridView) picker.findViewById(R.id.photo_grid)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.photo_done).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("2", a.attachCountText.getText().toString());

        RecyclerView row = a.findViewById(R.id.attachment_container);
        // Tapping an attachment opens renamePopup; item 0 is renamed to "plan.txt", and item 1 is
        // then previewed and deleted, which drops the count from 2 to 1.
        item(row, 0).performClick();
        ((EditText) a.renamePopup.getContentView().findViewById(R.id.et_rename)).setText("plan.txt");
        a.renamePopup.getContentView().findViewById(R.id.btn_rename).performClick();
        item(row, 1).performClick();
        a.renamePopup.getContentView().findViewById(R.id.btn_preview).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        item(row, 1).findViewById(R.id.attachment_delete).performClick();
        assertEquals("1", a.attachCountText.getText().toString());

        a.findViewById(R.id.actionbar_tv_send).performClick();
        // GreenMail records one received message per delivered recipient, so the To and Cc
        // addresses give 2.
        waitFor(() -> server.greenMail.getReceivedMessages().length == 2);
        MimeMessage sent = server.greenMail.getReceivedMessages()[0];
        assertEquals("Plans", sent.getSubject().trim());
        MimeMultipart parts = (MimeMultipart) sent.getContent();
        // Body part 0 holds the text, so part 1 is the remaining attachment, and it must carry the
        // name given in the rename popup.
        assertEquals("plan.txt", parts.getBodyPart(1).getFileName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noRecipientOrNoNetworkShowsToastAndSendsNothing() throws Exception {
        // The first send has no recipient. The second has a recipient but no active network. Each
        // must stop at its toast without finishing the screen.
        EditEmailActivity a = open(2, null);
        a.subjectEdit.setText("Nobody");
        a.findViewById(R.id.actionbar_tv_send).performClick();
        assertEquals(a.getString(R.string.recipient_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.receiverView.addObject(new Recipient("Li", "lihua@example.com"));
        // A null active network makes the screen's connectivity check see no connection.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.actionbar_tv_send).performClick();
        assertEquals(a.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(0, server.greenMail.getReceivedMessages().length);
    }

    @Test
    public void failedSendSavesDraft() throws Exception {
        // SMTP port 1 makes the send fail, and the test expects the unsent mail to appear in
        // Drafts under its subject.
        AppConfig.smtpServer.setPort(1);
        EditEmailActivity a = open(2, null);
        a.receiverView.addObject(new Recipient("Li", "lihua@example.com"));
        a.subjectEdit.setText("Unsent");
        a.findViewById(R.id.actionbar_tv_send).performClick();
        waitFor(() -> drafts().equals(Arrays.asList("Unsent")));
    }

    @Test
    public void backSavesTheEditedDraftOrLeavesWithout() throws Exception {
        put(server, "Drafts", "Old");
        final EditEmailActivity a = open(1, "Drafts");
        waitFor(() -> a.subjectEdit.getText().toString().equals("Old"));
        // The stored draft's recipient is expected to be the test account's own address.
        assertEquals(MailTestServer.ADDRESS, a.receiverView.getObjects().get(0).getEmail());
        a.subjectEdit.setText("Newer");
        a.onBackPressed();
        assertTrue(a.draftPopup.isShowing());
        a.draftPopup.getContentView().findViewById(R.id.btn_yes).performClick();
        // The edited draft replaces "Old"; with the old copy flagged deleted, only "Newer" remains
        // in the list.
        waitFor(() -> drafts().equals(Arrays.asList("Newer")));
        assertTrue(a.isFinishing());

        EditEmailActivity b = open(2, null);
        b.onBackPressed();
        b.draftPopup.getContentView().findViewById(R.id.btn_no).performClick();
        assertTrue(b.isFinishing());
        // Gives any background save time to happen, so the check after it shows that btn_no stored
        // nothing new.
        Thread.sleep(500);
        assertEquals(Arrays.asList("Newer"), drafts());
    }

    @Test
    public void backSavesANewMailAsDraftAndTellsWhenTheSaveFails() throws Exception {
        EditEmailActivity a = open(2, null);
        a.subjectEdit.setText("Fresh");
        a.onBackPressed();
        a.draftPopup.getContentView().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> drafts().equals(Arrays.asList("Fresh")));

        // A wrong store password makes the draft save fail, which must surface as the
        // save_draft_failed toast.
        AppConfig.storeServer.setPassword("wrong");
        EditEmailActivity b = open(2, null);
        b.subjectEdit.setText("Lost");
        b.onBackPressed();
        b.draftPopup.getContentView().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> b.getString(R.string.save_draft_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendingFromTheDetailsEditButtonKeepsTheOriginal() throws Exception {
        put(server, "INBOX", "Original");
        final EditEmailActivity a = open(5, "INBOX");
        waitFor(() -> a.subjectEdit.getText().toString().equals("Original"));
        a.contentEditor.setHtml("Changed");
        a.findViewById(R.id.actionbar_tv_send).performClick();
        // A count of 2 shows the sent mail arrived beside the original. The sleep leaves time for
        // any late delete before message 0 is checked for the DELETED flag.
        waitFor(() -> imap.getFolder(server.user, "INBOX").getMessageCount() == 2);
        Thread.sleep(500);
        assertFalse(imap.getFolder(server.user, "INBOX").getMessages().get(0).getFlags().contains(Flags.Flag.DELETED));
    }

    @Test
    public void replyIsFilledFromTheMailAndMarksItAnswered() throws Exception {
        put(server, "INBOX", "Question");
        final EditEmailActivity a = open(3, "INBOX");
        // Waiting on a.email means the replied-to mail has loaded before its subject, sender and
        // quoted body are checked.
        waitFor(() -> a.email != null);
        assertEquals("Re: Question", a.subjectEdit.getText().toString());
        assertEquals("sender@example.com", a.receiverView.getObjects().get(0).getEmail());
        assertTrue(a.contentEditor.getHtml().contains("Body of Question"));
        a.findViewById(R.id.actionbar_tv_send).performClick();
        // After the reply is sent, the original in INBOX must carry the ANSWERED flag.
        waitFor(() -> imap.getFolder(server.user, "INBOX").getMessages().get(0).getFlags().contains(Flags.Flag.ANSWERED));
    }

    @Test
    public void forwardKeepsSubjectAndAttachments() throws Exception {
        // A mail without a sender: the quote leaves the sender empty.
        MimeMessage mail = new MimeMessage((Session) null);
        mail.setSubject("News");
        MimeMultipart parts = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText("See the file");
        MimeBodyPart file = new MimeBodyPart();
        file.setText("report");
        file.setFileName("report.txt");
        parts.addBodyPart(text);
        parts.addBodyPart(file);
        mail.setContent(parts);
        // Appended straight through the host manager so the stored mail is multipart, with one
        // named attachment part.
        imap.getFolder(server.user, "INBOX").appendMessage(mail, new Flags(), new Date());

        final EditEmailActivity a = open(4, "INBOX");
        // Forwarding copies the mail's file parts, so the wait ends once the single attachment has
        // been loaded.
        waitFor(() -> a.attachments.size() == 1);
        assertEquals("Fw: News", a.subjectEdit.getText().toString());
        assertEquals("report.txt", a.attachments.get(0).getFileName());
        // A forward starts with no recipients, unlike a reply.
        assertTrue(a.receiverView.getObjects().isEmpty());
    }

    @Test
    public void pickedRecipientsGoToTheirField() {
        EditEmailActivity a = open(2, null);
        ArrayList<Recipient> picked = new ArrayList<>();
        picked.add(new Recipient("Zhang", "zhangming@example.com"));
        // The copy button starts the recipient picker for a result; its select_data list is
        // returned by hand and must fill only the copy field.
        a.findViewById(R.id.write_email_add_copy).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("select_data", picked));
        assertEquals("zhangming@example.com", a.copyView.getObjects().get(0).getEmail());
        assertTrue(a.receiverView.getObjects().isEmpty());
    }
}
