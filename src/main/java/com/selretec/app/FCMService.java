/*
 * Turns Firebase data messages into visible notifications and keeps the shared token file current.
 * onMessageReceived pulls title, body, url, type and badge_count from the data map, falling back
 * to the notification payload for the text, and hands them to showNotification. The type selects a
 * fixed notification ID, so a new message of one type replaces the previous one of that type while
 * other types stay. Each message also refreshes a group summary notification under ID 0. Tapping
 * either notification opens LauncherActivity, with a relative url carried through as a deep link.
 */
package com.selretec.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {

    /**
     * Application.createDefaultChannel registers the channel with these same constants; a
     * different ID would create a separate channel with its own settings.
     */
    static final String CHANNEL_ID = "selretec_default";
    static final String CHANNEL_NAME = "Selretec";

    /**
     * Known types map to IDs 10 to 15, for example "pembayaran" gives 12; null and unknown types
     * all share ID 1 and replace one another, and no type maps to 0, which the summary uses.
     */
    private static int notificationIdForType(String type) {
        if (type == null) return 1;
        switch (type) {
            case "pengumuman":   return 10;
            case "konfirmasi":   return 11;
            case "pembayaran":   return 12;
            case "pengingat":    return 13;
            case "jatuh_tempo":  return 14;
            case "broadcast":    return 15;
            default:             return 1;
        }
    }

    private void showNotification(String title, String body, String url, String type, int badgeCount) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        // Registering a channel whose ID already exists does not duplicate it, so repeating this
        // on every message only makes sure the channel exists before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Tagihan, pembayaran, dan pengumuman lingkungan");
            channel.setShowBadge(true);
            nm.createNotificationChannel(channel);
        }

        // ID unik per tipe notifikasi — notifikasi berbeda tidak saling replace
        int notifId = notificationIdForType(type);

        // Intent konten notifikasi.
        // - url diawali "/" → deep link ke halaman terkait.
        // - selain itu → buka URL home.
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // CLEAR_TASK together with NEW_TASK discards any existing task of the launcher, so the app
        // restarts at the chosen URL instead of resuming the old page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String appWebHost = getString(R.string.app_web_host);
        if (url != null && url.startsWith("/")) {
            intent.setData(Uri.parse("https://" + appWebHost + url));
            // Kirim URL sebagai extra; LauncherActivity meneruskannya sebagai query notif_url
            intent.putExtra("notif_url", url);
        } else {
            intent.setData(Uri.parse(getString(R.string.app_home_url)));
        }

        // Using notifId as the request code keeps one PendingIntent per type; FLAG_UPDATE_CURRENT
        // puts the newest url extra into it, and FLAG_IMMUTABLE is required when targeting API 31
        // and above.
        PendingIntent pi = PendingIntent.getActivity(
                this, notifId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Large icon
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large);

        // Kirim notifikasi dengan ID per tipe dan grup yang sama.
        nm.notify(
                notifId,
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(largeIcon)
                        .setColor(0xFF1C5FAE)
                        .setColorized(false)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setNumber(badgeCount)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .setGroup("com.selretec.NOTIF_GROUP")
                        .setContentIntent(pi)
                        .build()
        );

        // Notifikasi kedua (ID 0) dengan grup yang sama; membuka URL home.
        PendingIntent summaryPi = PendingIntent.getActivity(
                this, 0,
                new Intent(this, LauncherActivity.class)
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse(getString(R.string.app_home_url)))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // Posted after every message with the same group key, so the system bundles the per-type
        // notifications under this summary; it carries the same badge count and opens the home
        // URL.
        nm.notify(
                0,
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setNumber(badgeCount)
                        .setGroup("com.selretec.NOTIF_GROUP")
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .setContentIntent(summaryPi)
                        .build()
        );
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body  = data.get("body");
        String url   = data.get("url");
        String type  = data.get("type");
        String bcStr = data.get("badge_count");
        // badge_count defaults to 1; when it is missing or not an integer, for example "abc", the
        // count stays 1.
        int badgeCount = 1;
        if (bcStr != null) {
            try { badgeCount = Integer.parseInt(bcStr); } catch (NumberFormatException ignored) {}
        }

        // Fallback ke notification payload jika data tidak berisi title
        if (title == null && remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body  = remoteMessage.getNotification().getBody();
        }

        // Fallbacks keep the title and body non-null, so a message with neither shows "Selretec"
        // with empty text.
        showNotification(
                title != null ? title : "Selretec",
                body  != null ? body  : "",
                url, type, badgeCount
        );
    }

    @Override
    public void onNewToken(String token) {
        // Each token rotation overwrites the shared file, and LauncherActivity adds the new value
        // as fcm_token at its next launch.
        Application.saveFcmToken(this, token);
    }
}
