package com.selretec.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import com.google.androidbrowserhelper.trusted.TwaProviderPicker;

/**
 * Menghangatkan koneksi browser ke host URL sebelum URL dibuka.
 *
 * Callback dipanggil tepat sekali: setelah sesi memberi hasil, saat gagal,
 * atau paling lambat setelah 3,5 detik.
 */
abstract class TabWarmer {

    interface DoneCallback { void onDone(); }

    static void warmUp(Activity activity, Uri uri, DoneCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Single-element arrays let the inner Runnable change this state. The flag makes only the
        // first of timeout, result, failure or disconnect proceed.
        boolean[] finished = {false};
        CustomTabsServiceConnection[] connection = {null};

        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (finished[0]) return;
                finished[0] = true;
                // Drops the pending 3500 ms timeout and any queued repeat of done.
                handler.removeCallbacksAndMessages(null);
                if (connection[0] != null) {
                    try { activity.unbindService(connection[0]); } catch (Exception ignored) {}
                }
                callback.onDone();
            }
        };

        try {
            String pkg = LauncherActivity.findCustomTabsPackage(activity);
            // Fallback: pakai paket dari TwaProviderPicker jika mode-nya TRUSTED_WEB_ACTIVITY
            if (pkg == null) {
                android.content.pm.PackageManager pm = activity.getPackageManager();
                TwaProviderPicker.Action action = TwaProviderPicker.pickProvider(pm);
                // The picked provider is used only when its launchMode is TRUSTED_WEB_ACTIVITY.
                if (action.launchMode == TwaProviderPicker.LaunchMode.TRUSTED_WEB_ACTIVITY) pkg = action.provider;
            }
            if (pkg == null || uri == null || uri.getHost() == null) {
                done.run();
                return;
            }

            // Hanya scheme, host dan port (tanpa path/query)
            Uri hostUri = Uri.parse(
                uri.getScheme() + "://" + uri.getHost() +
                (uri.getPort() > 0 ? ":" + uri.getPort() : "")
            );

            // Assigned before binding, so a timeout that fires can unbind this connection.
            connection[0] = new WarmupConnection(handler, done, hostUri);

            handler.postDelayed(done, 3500);

            if (!CustomTabsClient.bindCustomTabsService(activity, pkg, connection[0])) {
                // Cleared so done does not unbind a connection that was never bound.
                connection[0] = null;
                done.run();
            }
        } catch (Exception ignored) {
            done.run();
        }
    }

}
