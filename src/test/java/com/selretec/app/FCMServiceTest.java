/*
 * Delivers Firebase events to FCMService as start intents and then inspects what Robolectric's
 * notification manager holds. The first test checks a full data message: its id for the type,
 * title, body and badge number. It also checks the tap intent to LauncherActivity, whose URL is
 * resolved against the home address, and a group summary at id 0. The second test checks the
 * fallbacks, and the third checks that a new token is stored and added to the next launch URL.
 */
package com.selretec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    private static final String HOME = "https://app.selretec.example/";
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private void deliver(Intent intent) {
        // FirebaseMessagingService.onStartCommand calls onMessageReceived or onNewToken before it
        // returns, so the results can be checked right after this call.
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
    }

    private Notification posted(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    private static Intent tapIntent(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Takes keys and values in turn; for example, message("type", "x") gives an intent with the
     * extra type=x.
     */
    private static Intent message(String... pairs) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (int i = 0; i < pairs.length; i += 2) intent.putExtra(pairs[i], pairs[i + 1]);
        return intent;
    }

    @Test
    public void pushMessageShowsNotificationInItsTypeSlotPlusSummary() {
        deliver(message("type", "pembayaran", "title", "Pembayaran diterima", "body", "Terima kasih",
                "url", "/tagihan/7", "badge_count", "3"));

        // 12 is the id that the code under test gives type pembayaran.
        Notification n = posted(12);
        assertEquals("Pembayaran diterima", text(n, Notification.EXTRA_TITLE));
        assertEquals("Terima kasih", text(n, Notification.EXTRA_TEXT));
        assertEquals(3, n.number);
        Intent tap = tapIntent(n);
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        // The relative url /tagihan/7 resolves against HOME to HOME + "tagihan/7", while the raw
        // path travels as notif_url.
        assertEquals(HOME + "tagihan/7", tap.getDataString());
        assertEquals("/tagihan/7", tap.getStringExtra("notif_url"));

        Notification summary = posted(0);
        // The summary at id 0 carries the group-summary flag and opens the plain home address.
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals(HOME, tapIntent(summary).getDataString());
    }

    @Test
    public void fallsBackToNotificationPartBadgeOneAndHomeUrl() {
        Bundle notification = new Bundle();
        notification.putString("title", "Info");
        notification.putString("body", "Isi pengumuman");
        // The data has a body but no title; the url is on another host, and the badge is not a
        // number.
        deliver(message("type", "lainnya", "body", "dari data", "url", "https://lain.example/x",
                "badge_count", "banyak").putExtra("notification", notification));

        // Type lainnya is posted at id 1.
        Notification n = posted(1);
        assertEquals("Info", text(n, Notification.EXTRA_TITLE));
        // The notification part's body is used even though the data also holds a body.
        assertEquals("Isi pengumuman", text(n, Notification.EXTRA_TEXT));
        // "banyak" does not parse, so the count falls back to 1.
        assertEquals(1, n.number);
        // A url on another host is dropped: the tap opens HOME and carries no notif_url.
        assertEquals(HOME, tapIntent(n).getDataString());
        assertNull(tapIntent(n).getStringExtra("notif_url"));
    }

    @Test
    public void newTokenIsStoredAndCarriedByTheNextLaunch() {
        // Runs Application's queued start-up token work first, so it cannot store its own token
        // after the one delivered next.
        shadowOf(Looper.getMainLooper()).idle();
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-baru"));
        assertEquals("token-baru", Application.readFcmToken(app));

        Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-baru",
                shadowOf(app).getNextStartedActivity().getData().getQueryParameter("fcm_token"));
    }
}
