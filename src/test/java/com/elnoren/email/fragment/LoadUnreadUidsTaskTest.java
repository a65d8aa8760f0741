/*
 * Checks the UID array that LoadUnreadUidsTask posts once failed operations are on record. Four
 * mails each get one record through EmailRecordDao. The fragment's handler is swapped for one that
 * captures the posted array, and only the UIDs whose records do not hide them are expected back.
 */
package com.elnoren.email.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Message;

import com.elnoren.email.BoxTestHelper;
import com.elnoren.email.MailTestServer;
import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.bean.MailOperation;
import com.elnoren.email.dao.EmailRecordDao;
import com.elnoren.email.enums.FailedOptionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoadUnreadUidsTaskTest {

    private Context context;
    private MailTestServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = BoxTestHelper.server(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a failed-operation record. The UID is kept as a string, and the folder may be null,
     * as for a delete.
     */
    private static MailOperation record(FailedOptionType type, String folder, long uid) {
        MailOperation operation = new MailOperation();
        operation.setType(type.getType());
        operation.setFolder(folder);
        operation.setMsgUid(String.valueOf(uid));
        return operation;
    }

    @Test
    public void failedDeleteAndMoveRecordsHideTheirUids() throws Exception {
        for (String subject : new String[]{"a", "b", "c", "d"}) {
            BoxTestHelper.put(server, "INBOX", subject);
        }
        EmailPullHomeActivity home = BoxTestHelper.home(4);
        EmailPullFragment fragment = (EmailPullFragment) BoxTestHelper.shownFragment(home);
        long[] uids = server.folder("INBOX").getMessageUids();
        EmailRecordDao dao = new EmailRecordDao(context);
        // A failed delete and a failed move to another folder ("Sent") should both hide their
        // mails.
        dao.saveOperation(record(FailedOptionType.DELETE, null, uids[0]), "INBOX");
        dao.saveOperation(record(FailedOptionType.MOVE, "Sent", uids[1]), "INBOX");
        // a move that failed in this folder keeps its mail listed, and so does a failed read
        dao.saveOperation(record(FailedOptionType.MOVE, "INBOX", uids[2]), "INBOX");
        dao.saveOperation(record(FailedOptionType.READ, "INBOX", uids[3]), "INBOX");
        // The delete record was built with a null folder yet reads back as "INBOX", so the folder
        // passed to saveOperation is what gets stored.
        assertEquals("INBOX", dao.getOperations().get(0).getFolder());

        final Object[] posted = new Object[1];
        // The replacement handler only keeps msg.obj instead of updating the list, so the posted
        // array can be checked directly.
        fragment.listHandler = fragment.new ListMessageHandler(home) {
            @Override
            public void handleMessage(Message msg) {
                posted[0] = msg.obj;
            }
        };
        new LoadUnreadUidsTask(fragment).run();
        // Idling the main looper delivers the posted message before the assertion.
        ShadowLooper.idleMainLooper();

        // Expected are the mails "c" and "d", in server UID order.
        assertArrayEquals(new long[]{uids[2], uids[3]}, (long[]) posted[0]);
    }
}
