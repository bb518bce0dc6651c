/*
 * Robolectric tests of PreLaunchActivity, which asks for POST_NOTIFICATIONS before handing over to
 * LauncherActivity. Whatever the answer is, and also when the permission was already granted, it
 * starts LauncherActivity with no animation and finishes. When it is not the task root, it
 * finishes inside onCreate without asking or starting anything.
 */
package com.selretec.app;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreLaunchActivityTest {

    /**
     * Checks that the next started intent targets LauncherActivity with FLAG_ACTIVITY_NO_ANIMATION
     * and that the activity is finishing.
     */
    private static void assertStartedLauncherAndFinished(PreLaunchActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForNotificationsThenStartsLauncherWhateverTheAnswer() {
        PreLaunchActivity activity = Robolectric.buildActivity(PreLaunchActivity.class).setup().get();
        assertArrayEquals(new String[] {POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission dialog as a started activity with this action; the
        // null check next shows that nothing else starts before the answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A denial still leads on to the launcher.
        activity.onRequestPermissionsResult(1001, new String[] {POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertStartedLauncherAndFinished(activity);
    }

    @Test
    public void grantedPermissionStartsLauncherAtOnce() {
        // Granting the permission before create means no request is made at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        PreLaunchActivity activity = Robolectric.buildActivity(PreLaunchActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertStartedLauncherAndFinished(activity);
    }

    @Test
    public void notTaskRootFinishesAtOnce() {
        ActivityController<PreLaunchActivity> controller = Robolectric.buildActivity(PreLaunchActivity.class);
        // The shadow's task-root answer must be set before create, because the check under test
        // happens during onCreate.
        shadowOf(controller.get()).setIsTaskRoot(false);
        PreLaunchActivity activity = controller.create().get();
        // What the framework checks after onCreate, else it throws SuperNotCalledException.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mCalled"));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
