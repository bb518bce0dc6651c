/*
 * Entry activity that asks for the notification permission on Android 13 and above and then hands
 * off to LauncherActivity. If another task root already exists, it simply closes, so a second
 * launch does not stack a new launcher. The hand-off happens either right away in onCreate or from
 * the permission result callback, whichever path was taken.
 */
package com.selretec.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Entry point.
 *
 *   1. Requests POST_NOTIFICATIONS on Android 13+ if not yet granted.
 *   2. Launches LauncherActivity without animation.
 */
public class PreLaunchActivity extends Activity {

    private static final int REQ_NOTIF = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) { finish(); return; }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
            // Shows system permission dialog
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQ_NOTIF);
        } else {
            launchLauncher();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The hand-off happens for any result, including an empty one when the dialog is
        // dismissed.
        launchLauncher(); // go whether user Allow or Deny
    }

    private void launchLauncher() {
        Intent i = new Intent(this, LauncherActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        // Finishing keeps this activity out of the back stack, and the zero transition suppresses
        // its exit animation.
        finish();
        overridePendingTransition(0, 0);
    }
}
