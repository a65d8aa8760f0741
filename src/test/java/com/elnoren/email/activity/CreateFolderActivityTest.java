/*
 * Drives the folder screen against a GreenMail user: a folder is created, renamed and deleted
 * through the screen's buttons, and each step is checked in the server's IMAP host manager. A
 * second delete of the folder that is already gone must end in the failure toast. setUp builds a
 * new MailTestServer and logs in before each test, and tearDown stops it, so no folder survives
 * from one test to the next.
 */
package com.elnoren.email.activity;

import static com.elnoren.email.BoxTestHelper.waitFor;

import android.widget.EditText;

import com.elnoren.email.MailTestServer;
import com.elnoren.email.R;
import com.elnoren.email.app.LoginApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateFolderActivityTest {

    private MailTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new MailTestServer(RuntimeEnvironment.getApplication());
        // The login uses the address and password of the server built on the line before, so it
        // has to come after that server exists.
        LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * True when the host manager finds a folder of that name for the test user; a null lookup
     * means the folder is absent.
     */
    private boolean exists(String name) {
        return server.greenMail.getManagers().getImapHostManager().getFolder(server.user, name) != null;
    }

    @Test
    public void createsRenamesAndDeletesFoldersAndReportsFailure() throws Exception {
        final CreateFolderActivity a = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        EditText name = a.findViewById(R.id.folder_name);
        name.setText("Work");
        a.findViewById(R.id.folder_create).performClick();
        waitFor(() -> exists("Work"));

        ((EditText) a.findViewById(R.id.folder_new_name)).setText("Jobs");
        a.findViewById(R.id.folder_rename).performClick();
        waitFor(() -> exists("Jobs") && !exists("Work"));

        // Delete takes its target from the folder_name field, which still says "Work", so it is
        // set to the renamed folder "Jobs".
        name.setText("Jobs");
        a.findViewById(R.id.folder_delete).performClick();
        waitFor(() -> !exists("Jobs"));

        // "Jobs" was deleted just above, so this second delete targets a missing folder and can
        // only end in the expected failure toast.
        a.findViewById(R.id.folder_delete).performClick();
        waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
