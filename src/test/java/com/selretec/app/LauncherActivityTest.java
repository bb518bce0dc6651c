/*
 * Robolectric tests of the app's LauncherActivity and TabWarmer. Before each test, Application's
 * queued start-up work runs and the stored FCM token is read. Each test then launches the activity
 * and inspects the intent it starts. With Chrome installed, that intent is a Trusted Web Activity
 * launch of the home or deep-link URL with fcm_token and notif_url query parameters. Without
 * Chrome, it is a plain VIEW intent. The warm-up test steps the main looper clock to show that
 * TabWarmer's callback runs exactly once, either at 3500 ms or at once when binding fails.
 */
package com.selretec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import com.selretec.standin.BrowserStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private static final String HOME = "https://app.selretec.example/";

    /** A browser that never answers a relationship check. */
    public static class SilentBrowser extends BrowserStandIn {
        /**
         * Returns true, so the check counts as started, but it never calls the session callback,
         * so the caller can only end by timing out.
         */
        @Override
        protected boolean validateRelationship(CustomTabsSessionToken session, int relation,
                Uri origin, Bundle extras) {
            return true;
        }
    }

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private String token;

    @Before
    public void startApp() {
        // Lets the token work queued by Application.onCreate finish, so token holds the value that
        // launches append.
        shadowOf(Looper.getMainLooper()).idle();
        token = Application.readFcmToken(app);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private LauncherActivity launch(Intent intent) {
        // setup() runs create, start and resume; the idle afterwards lets a queued launch reach
        // the started-activity list.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensHomeUrlWithTokenInChromeAsTrustedWebActivity() {
        Chrome.install();
        launch(new Intent(app, LauncherActivity.class));

        Intent twa = nextStarted();
        assertEquals(Chrome.PACKAGE, twa.getPackage());
        // Without a deep link, the URL is HOME with only the token added as fcm_token.
        assertEquals(HOME + "?fcm_token=" + token, twa.getDataString());
        assertEquals(true, twa.getBooleanExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", false));
        // Exactly one activity is started.
        assertNull(nextStarted());
    }

    @Test
    public void deepLinkCarriesNotifUrlAndNewestIntentWins() {
        Chrome.install();
        // With no token file there is nothing to append, so fcm_token must be absent from the URL.
        new File(app.getNoBackupFilesDir(), "fcm_token.txt").delete();
        LauncherActivity activity = launch(new Intent(app, LauncherActivity.class)
                .setData(Uri.parse(HOME + "tagihan/5")).putExtra("notif_url", "/tagihan/5"));

        Uri opened = nextStarted().getData();
        assertEquals("/tagihan/5", opened.getPath());
        assertEquals("/tagihan/5", opened.getQueryParameter("notif_url"));
        assertNull(opened.getQueryParameter("fcm_token"));

        // After onNewIntent, getLaunchingUrl reflects the newest intent's notif_url rather than
        // the one from the launch.
        activity.onNewIntent(new Intent().putExtra("notif_url", "/pengumuman/2"));
        assertEquals("/pengumuman/2", activity.getLaunchingUrl().getQueryParameter("notif_url"));
    }

    @Test
    public void warmUpEndsExactlyOnceAfterTimeoutOrFailedBind() {
        // The activity is only constructed, never created; warmUp is called with it directly.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).get();
        int[] done = {0};
        Chrome.install(Robolectric.setupService(SilentBrowser.class));
        TabWarmer.warmUp(activity, Uri.parse(HOME + "tagihan"), () -> done[0]++);
        // After 3499 ms there has been no callback; one more millisecond reaches 3500 ms and the
        // callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3499));
        assertEquals(0, done[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, done[0]);
        // Ten more seconds bring no second call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, done[0]);

        // Binding to Chrome's Custom Tabs service now fails, so warmUp calls back before it
        // returns, with no looper time passing.
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        TabWarmer.warmUp(activity, Uri.parse(HOME), () -> done[0]++);
        assertEquals(2, done[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, done[0]);
    }

    @Test
    public void withoutChromeTheHelpersOwnProviderChoiceOpensTheUrl() {
        // Chrome is not installed, so the result is a plain VIEW intent with no package set, and
        // the system chooses the browser.
        launch(new Intent(app, LauncherActivity.class));

        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertNull(opened.getPackage());
        assertEquals(HOME + "?fcm_token=" + token, opened.getDataString());
    }
}
