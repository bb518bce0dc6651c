/*
 * Sets up app-wide push state at process start: it registers the high-importance notification
 * channel on Android 8+ and then asks Firebase for the current messaging token. The token is kept
 * as one line in a plain-text file in the no-backup directory. The static readFcmToken and
 * saveFcmToken are the only access to that file, so FCMService and LauncherActivity share the same
 * token. A second file in that directory records the app's version code. Token retrieval is
 * asynchronous, so onCreate returns before any token has been saved.
 */
package com.selretec.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileWriter;

public class Application extends android.app.Application {

    /**
     * Uses the same ID, name and description that FCMService registers again before each
     * notification, so both calls describe one channel; below API 26 there are no channels and
     * nothing is done.
     */
    private void createDefaultChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) {
                NotificationChannel channel = new NotificationChannel(
                        FCMService.CHANNEL_ID,
                        FCMService.CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH
                );
                channel.setDescription("Tagihan, pembayaran, dan pengumuman lingkungan");
                channel.setShowBadge(true);
                nm.createNotificationChannel(channel);
            }
        }
    }

    // Baca versi lama dari file, simpan versi sekarang.
    // Return true jika versi berubah (app di-update).
    private boolean hasVersionChanged() {
        // If the package lookup throws, currentVersion stays 0, and that 0 is what gets written to
        // the file.
        int currentVersion = 0;
        try {
            currentVersion = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ignored) {}

        File versionFile = new File(getNoBackupFilesDir(), "app_version.txt");

        // A missing file, an empty first line or non-numeric text all leave lastVersion at 0.
        int lastVersion = 0;
        try {
            if (versionFile.exists()) {
                java.io.BufferedReader reader = new java.io.BufferedReader(
                        new java.io.FileReader(versionFile));
                String line = reader.readLine();
                reader.close();
                if (line != null) lastVersion = Integer.parseInt(line.trim());
            }
        } catch (Exception ignored) {}

        // Simpan versi sekarang
        try {
            // Opening with append false truncates the file, so it holds only the latest version
            // number.
            FileWriter fw = new FileWriter(versionFile, false);
            fw.write(String.valueOf(currentVersion));
            fw.close();
        } catch (Exception ignored) {}

        // A stored 0 or a missing file counts as unchanged; stored 41 with current 42 gives true,
        // stored 42 with current 42 gives false.
        return lastVersion > 0 && lastVersion != currentVersion;
    }

    // Baca token FCM dari file no-backup
    static String readFcmToken(Context context) {
        // Only the first line is read; a missing file, an empty line or any read error all give
        // null, so callers need only a null check.
        try {
            File file = new File(context.getNoBackupFilesDir(), "fcm_token.txt");
            if (!file.exists()) return null;
            java.io.BufferedReader reader = new java.io.BufferedReader(
                    new java.io.FileReader(file));
            String token = reader.readLine();
            reader.close();
            return (token != null && !token.isEmpty()) ? token : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void fetchFcmToken() {
        File tokenFile = new File(getNoBackupFilesDir(), "fcm_token.txt");
        // Catat versi app sekarang; hasilnya tidak dipakai di sini
        hasVersionChanged();

        // With no saved token, the existing token is deleted first, and getToken then runs from
        // the completion listener, which fires whether the delete succeeded or failed.
        if (!tokenFile.exists()) {
            // File token belum ada: tunggu task deleteToken() selesai, lalu ambil dan simpan token.
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                    if (token != null) saveFcmToken(this, token);
                });
            });
        } else {
            // File token sudah ada: ambil token dan tulis ulang.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                if (token != null) saveFcmToken(this, token);
            });
        }
    }

    /**
     * Replaces the whole file with the token; write errors are swallowed, so callers such as
     * FCMService.onNewToken cannot tell whether it was stored.
     */
    static void saveFcmToken(Context context, String token) {
        try {
            File file = new File(context.getNoBackupFilesDir(), "fcm_token.txt");
            FileWriter fw = new FileWriter(file, false);
            fw.write(token);
            fw.close();
        } catch (Exception ignored) {}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is registered before the token request, so a notification arriving soon
        // after start already has a channel.
        createDefaultChannel();
        fetchFcmToken();
    }
}
