/*
 * Fills in the create-folder screen for group 1 against the stub server and chooses the private
 * option. It then checks the folder handed back in the result intent and the folder the server now
 * lists.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.stub.StubServer;
import com.gartetor.util.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicCreateFolderActivityTest {

    @Test
    public void createsAPrivateFolderOnTheServer() throws Exception {
        // The stub is stopped in finally, so a failing step does not leave it running.
        StubServer stub = StubServer.start();
        try {
            Group group = new Group();
            group.setId(1);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCreateFolderActivity.class).putExtra("groupInfo", group);
            TopicCreateFolderActivity activity = Robolectric.buildActivity(TopicCreateFolderActivity.class, intent).setup().get();
            ((EditText) activity.findViewById(R.id.etFolderName)).setText("Notes");
            activity.findViewById(R.id.rbPrivate).performClick();
            activity.findViewById(R.id.btnCreate).performClick();
            // The activity finishes once the create request has been answered, so waiting on
            // isFinishing covers the whole request.
            TopicDetailFragmentTest.waitFor(activity::isFinishing);
            assertEquals("Notes", ((TopicFolder) shadowOf(activity).getResultIntent().getParcelableExtra("folder")).getName());
            // The stored folder must carry type 2 next to its name, the value this test ties to
            // the private button.
            assertTrue(HttpUtils.get(stub.baseUrl() + "/topic/folder/list?groupId=1").contains("\"name\":\"Notes\",\"type\":2"));
        } finally {
            stub.stop();
        }
    }
}
