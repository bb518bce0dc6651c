/*
 * Robolectric tests of what Application does at start-up, once the main looper has run its queued
 * work: it creates the high-importance channel "selretec_default", writes "1" to app_version.txt
 * and stores the current FCM token in fcm_token.txt. Both files live in the no-backup directory.
 * The second test checks that a stored token file only leads to the current token being stored
 * again, while a missing file leads to a new token.
 */
package com.selretec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    private String read(String name) throws Exception {
        return Files.readString(new File(app.getNoBackupFilesDir(), name).toPath());
    }

    private static String currentToken() {
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    @Test
    public void startCreatesChannelRecordsVersionAndStoresToken() throws Exception {
        // Runs the work that start-up queued on the main looper; without it the files below may
        // not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationManager.IMPORTANCE_HIGH, app.getSystemService(NotificationManager.class)
                .getNotificationChannel("selretec_default").getImportance());
        assertEquals("1", read("app_version.txt"));
        assertEquals(currentToken(), read("fcm_token.txt"));
    }

    @Test
    public void tokenIsRenewedOnlyWhenNoFileIsStored() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String first = read("fcm_token.txt");

        Application.saveFcmToken(app, "stale");
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The stale value has been replaced by the unchanged token, so a stored file does not lead
        // to a new token.
        assertEquals(first, read("fcm_token.txt"));

        new File(app.getNoBackupFilesDir(), "fcm_token.txt").delete();
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        // FirebaseMessaging.getToken makes a new id only after deleteToken has cleared the old
        // one, so a changed value shows that the app dropped the old token once the file was gone.
        assertNotEquals(first, read("fcm_token.txt"));
        assertEquals(currentToken(), read("fcm_token.txt"));
    }
}
