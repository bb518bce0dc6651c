/*
 * Opens the web app as a Trusted Web Activity. The automatic launch is turned off, so onCreate
 * first runs TabWarmer and calls launchTwa from its callback. Each launching URL gets the saved
 * FCM token and any notification path as query parameters. Chrome stable, then beta, is chosen as
 * the browser when installed and enabled; otherwise the library's own choice applies.
 */
package com.selretec.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.google.androidbrowserhelper.trusted.SessionStore;
import com.google.androidbrowserhelper.trusted.SharedPreferencesTokenStore;
import com.google.androidbrowserhelper.trusted.TwaLauncher;

public class LauncherActivity extends com.google.androidbrowserhelper.trusted.LauncherActivity {
    @Override
    protected boolean shouldLaunchImmediately() {
        // Returning false stops the base class from launching in its onCreate; launchTwa is called
        // from the warm-up callback instead.
        return false;
    }

    /**
     * Appends fcm_token and notif_url as query params to the URL.
     */
    private Uri appendLaunchParams(Uri uri) {
        Uri.Builder builder = uri.buildUpon();
        String token = Application.readFcmToken(this);
        if (token != null) {
            builder.appendQueryParameter("fcm_token", token);
        }
        String notifUrl = (getIntent() != null) ? getIntent().getStringExtra("notif_url") : null;
        if (notifUrl != null) {
            builder.appendQueryParameter("notif_url", notifUrl);
        }
        return builder.build();
    }

    /**
     * Applies fcm_token + notif_url params to the URL every time.
     */
    @Override
    protected Uri getLaunchingUrl() {
        Uri uri = super.getLaunchingUrl();
        // A null base URL is passed through without parameters.
        if (uri == null) return null;
        return appendLaunchParams(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Skips warm-up when the base onCreate has already finished the activity.
        if (!isFinishing()) {
            // Hangatkan koneksi browser dulu, lalu jalankan launchTwa()
            TabWarmer.warmUp(this, getLaunchingUrl(), () -> {
                // The callback can arrive up to 3.5 seconds later, so the activity is checked
                // again before launching.
                if (!isFinishing() && !isDestroyed()) launchTwa();
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Simpan intent baru agar notif_url terbaru yang terbaca
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        overridePendingTransition(0, 0);
    }

    /**
     * Candidates are tried in order; a package that is not installed throws and is skipped, and an
     * installed but disabled one is passed over.
     */
    static String findCustomTabsPackage(Context context) {
        String[] candidates = {
            "com.android.chrome",
            "com.chrome.beta",
        };
        for (String pkg : candidates) {
            try {
                android.content.pm.ApplicationInfo ai =
                    context.getPackageManager().getApplicationInfo(pkg, 0);
                if (ai.enabled) return pkg;
            } catch (Exception ignored) {}
        }
        return null; // pemanggil memakai fallback-nya sendiri
    }

    @Override
    protected TwaLauncher createTwaLauncher() {
        String pkg = findCustomTabsPackage(this);
        // With neither Chrome build available, the base launcher picks the provider itself.
        if (pkg == null) return super.createTwaLauncher();

        // Sesi dikaitkan dengan taskId activity ini
        return new TwaLauncher(this, pkg, SessionStore.makeSessionId(getTaskId()), new SharedPreferencesTokenStore(this));
    }

}
