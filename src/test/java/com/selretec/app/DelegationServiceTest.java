/*
 * Checks that DelegationService, bound as a Trusted Web Activity service, posts a notification
 * that Chrome asks for. The launcher first runs with Chrome installed. The calling binder uid is
 * then set to one that the package manager maps to Chrome. The test calls
 * notifyNotificationWithChannel through the AIDL stub, as a browser process would, and finds the
 * notification under the tag and id that were passed in.
 */
package com.selretec.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.customtabs.trusted.ITrustedWebActivityService;

import androidx.browser.trusted.TrustedWebActivityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class DelegationServiceTest {
    /**
     * Prefix of the bundle keys in the Trusted Web Activity AIDL; each argument name below is
     * appended to it.
     */
    private static final String KEY = "android.support.customtabs.trusted.";

    @Test
    public void verifiedBrowserPostsNotificationUnderTheApp() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Chrome.install();
        // The launcher runs first, with Chrome installed, so whatever the app records about the
        // browser at launch exists before the service is called.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Any uid serves, as long as the package manager maps it to Chrome's package.
        int chromeUid = 10123;
        shadowOf(app.getPackageManager()).setPackagesForUid(chromeUid, Chrome.PACKAGE);
        ShadowBinder.setCallingUid(chromeUid);
        Intent bind = new Intent(TrustedWebActivityService.ACTION_TRUSTED_WEB_ACTIVITY_SERVICE);
        IBinder binder = Robolectric.buildService(DelegationService.class, bind).create().get().onBind(bind);

        Bundle args = new Bundle();
        args.putString(KEY + "PLATFORM_TAG", "web");
        args.putInt(KEY + "PLATFORM_ID", 7);
        args.putParcelable(KEY + "NOTIFICATION", new Notification.Builder(app, "web")
                .setSmallIcon(R.drawable.ic_notification).setContentTitle("Rapat warga").build());
        args.putString(KEY + "CHANNEL_NAME", "Situs");
        Bundle result = ITrustedWebActivityService.Stub.asInterface(binder).notifyNotificationWithChannel(args);

        assertEquals(true, result.getBoolean(KEY + "NOTIFICATION_SUCCESS"));
        // The lookup uses the platform tag and id from args, so it shows that the service posts
        // under those values.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("web", 7);
        assertEquals("Rapat warga", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
