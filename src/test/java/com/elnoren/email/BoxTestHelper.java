/*
 * Test support for mailbox screens. server resets the static database helper and login state
 * before starting GreenMail. put and append place mails directly into IMAP folders, and flags
 * reads them back. home signs in, opens the home screen and waits with waitFor until the shown
 * list has the expected rows. shownFragment, shownList and subjects read what is on screen.
 */
package com.elnoren.email;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.app.LoginApi;
import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Helpers of the mailbox screen tests: mails put into GreenMail, waiting for the background work,
 * the rows of the mail list on screen.
 */
public class BoxTestHelper {

    /** Starts the mail server on a fresh local database (the database helper outlives each test). */
    public static MailTestServer server(Context context) throws Exception {
        // The static instance is set to null by reflection, so the next use opens a new helper
        // instead of reusing one from an earlier test.
        Field db = Class.forName("com.elnoren.email.dao.MailDbHelper").getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // Cleared so that no test inherits a signed-in state.
        AppConfig.loginResult = null;
        return new MailTestServer(context);
    }

    public static void put(MailTestServer server, String folder, String subject, Flags... flags) throws Exception {
        MimeMessage message = new MimeMessage((javax.mail.Session) null);
        message.setFrom(new InternetAddress("sender@example.com", "Sender"));
        message.setRecipients(Message.RecipientType.TO, MailTestServer.ADDRESS);
        message.setSubject(subject);
        message.setText("Body of " + subject);
        // Only the first flag set counts. With none, the mail is stored with empty flags.
        append(server, folder, message, flags.length > 0 ? flags[0] : new Flags());
    }

    public static void append(MailTestServer server, String folder, MimeMessage message, Flags flags) throws Exception {
        // Writes straight into GreenMail's store, skipping SMTP, with the current time as the
        // internal date.
        server.greenMail.getManagers().getImapHostManager().getFolder(server.user, folder)
                .appendMessage(message, flags, new Date());
    }

    public static Flags flags(MailTestServer server, String folder, int index) {
        // The index is the message's position in the folder's stored order.
        return server.greenMail.getManagers().getImapHostManager().getFolder(server.user, folder)
                .getMessages().get(index).getFlags();
    }

    /** Logs in and opens the home screen once its inbox shows that many rows, all with content. */
    public static EmailPullHomeActivity home(final int rows) throws Exception {
        // The login result is set before the activity is built, so the home screen starts signed
        // in.
        AppConfig.loginResult = LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);
        final EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        // Checks that the row count equals rows and that no row is still envelope-only, so the
        // test sees fully loaded mails.
        waitFor(() -> shownList(home) != null && subjects(shownList(home)).size() == rows
                && !subjects(shownList(home)).contains(null));
        return home;
    }

    /** Picks an item of the home screen's folder menu. */
    public static void menu(EmailPullHomeActivity home, int id) {
        home.findViewById(R.id.bar_iv_box_menu).performClick();
        popupClick(id);
    }

    public static void popupClick(int id) {
        // Clicks in the most recently shown popup, so menu must open it first.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Makes up to 1200 tries with 25 ms sleeps, about 30 seconds plus looper time. The looper
        // is run before each check so posted results are delivered, and the test fails with "timed
        // out".
        for (int i = 0; i < 1200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** The mail list fragment on screen. */
    public static Fragment shownFragment(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment in manager order that is visible and has a view.
            if (!fragment.isHidden() && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    /** The list of the fragment on screen, laid out. */
    public static ListView shownList(FragmentActivity activity) {
        Fragment fragment = shownFragment(activity);
        if (fragment == null) {
            return null;
        }
        ListView list = (ListView) fragment.getView().findViewById(R.id.box_data_lv);
        // Measuring and laying out at 320 by 480 makes the list create its rows without a real
        // window.
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        return list;
    }

    public static List<String> subjects(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Unwraps adapter layers, such as one added for headers, so positions index the mail items
        // themselves.
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        List<String> subjects = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Email email = (Email) adapter.getItem(i);
            // An envelope-only row counts as null until its content is fetched.
            subjects.add(email.isEnvelope() ? null : email.getSubject());
        }
        return subjects;
    }
}
