/*
 * Runs the app end to end under Robolectric and prints what a user would see instead of asserting.
 * It installs Chrome, taps the launcher icon into PreLaunchActivity, and then drains the
 * started-activity queue. A permission dialog is answered Allow, a LauncherActivity intent is run
 * as that activity, and any other intent is printed as the browser opening a URL. When the push
 * system property is set, it is parsed as a query string into a Firebase message for FCMService,
 * and every posted notification is printed.
 */
package com.selretec.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The README's start command, not part of the test run: plays the host's part in Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Chrome.install();
        // Lets Application's queued token work finish before the launch reads the stored token.
        shadowOf(Looper.getMainLooper()).idle();

        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, PreLaunchActivity.class);
        PreLaunchActivity preLaunch = Robolectric.buildActivity(PreLaunchActivity.class, tap).setup().get();
        // Handling one intent can start another: the permission answer starts LauncherActivity,
        // which then starts the browser. The loop ends when nothing more has been started.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                ShadowActivity.PermissionsRequest request = shadowOf(preLaunch).getLastRequestedPermission();
                System.out.println("Permission dialog " + String.join(", ", request.requestedPermissions) + ": Allow");
                // Granting on the shadow as well makes later permission checks agree with the
                // printed Allow.
                shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
                preLaunch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[] {PackageManager.PERMISSION_GRANTED});
            } else if (next.getComponent() != null
                    && LauncherActivity.class.getName().equals(next.getComponent().getClassName())) {
                // The activity runs from the exact intent that PreLaunchActivity built, so that
                // intent's data and extras reach the launch.
                Robolectric.buildActivity(LauncherActivity.class, next).setup();
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                System.out.println("Browser " + next.getPackage() + " opens " + next.getDataString());
            }
        }

        // Given as a query string; for example, -Dpush=type=pembayaran&url=/tagihan/7 gives the
        // string extras type and url.
        String push = System.getProperty("push");
        if (push == null) return;
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // The leading ? lets Uri parse the whole property as a query, and each parameter becomes
        // one string extra.
        Uri pairs = Uri.parse("?" + push);
        for (String key : pairs.getQueryParameterNames()) message.putExtra(key, pairs.getQueryParameter(key));
        Robolectric.buildService(FCMService.class, message).create().startCommand(0, 1);
        // Prints every posted notification, the group summary included.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " (badge " + n.number
                    + "), tap opens " + shadowOf(n.contentIntent).getSavedIntent().getDataString());
        }
    }
}
