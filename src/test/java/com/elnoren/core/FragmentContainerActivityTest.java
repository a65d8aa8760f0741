/*
 * Checks that FragmentContainerActivity shows the fragment class named by the "fragment" extra,
 * passes its extras along as arguments, and gives the fragment its activity.
 */
package com.elnoren.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentContainerActivityTest {
    /**
     * Public and static, so the activity can instantiate it from its class name alone.
     */
    public static class ShownFragment extends BaseFragment {
    }

    @Test
    public void showsTheNamedFragmentWithTheExtrasAsArguments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class);
        intent.putExtra("fragment", ShownFragment.class.getName());
        intent.putExtra("liveRoom", 7);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(ShownFragment.class, fragment.getClass());
        // The int extra 7 arrives as an argument under the same key, which shows the extras are
        // copied into the arguments.
        assertEquals(7, fragment.getArguments().getInt("liveRoom"));
        assertEquals(activity, ((ShownFragment) fragment).activity);
    }
}
