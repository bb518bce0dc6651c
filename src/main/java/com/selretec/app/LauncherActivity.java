package com.selretec.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import y0.C_2;
import y0.D_2;
import y0.K_2;
import y0.h_2;

public class LauncherActivity extends h_2 {
    @Override
    protected boolean o() {
        return false;
    }

    /**
     * Appends fcm_token and notif_url as query params to the URL.
     */
    private Uri appendLaunchParams(Uri uri) {
        // Each parameter is added only when present. For example, with no token file only
        // notif_url is appended.
        Uri.Builder builder = uri.buildUpon();
        String token = Application.readFcmToken(this);
        if (token != null) {
            builder.appendQueryParameter("fcm_token", token);
        }
        // getIntent() returns the intent stored by onNewIntent. A notification tapped while the
        // activity is running therefore supplies its own notif_url.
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
    protected Uri i() {
        Uri uri = super.i();
        // A null URL passes through without parameters.
        if (uri == null) return null;
        return appendLaunchParams(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        if (!isFinishing()) {
            // Hangatkan koneksi browser dulu, lalu jalankan m()
            TabWarmer.warmUp(this, i(), () -> {
                // The callback can arrive after the activity has been finished or destroyed, so
                // the state is checked again here.
                if (!isFinishing() && !isDestroyed()) m();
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
     * Candidates are tried in order. A package that is not installed throws and is skipped, and
     * one that is installed but disabled is passed over.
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
    protected K_2 d() {
        String pkg = findCustomTabsPackage(this);
        // Without a candidate package, the superclass default is used.
        if (pkg == null) return super.d();

        // Sesi dikaitkan dengan taskId activity ini
        return new K_2(this, pkg, C_2.a(getTaskId()), new D_2(this));
    }

}
