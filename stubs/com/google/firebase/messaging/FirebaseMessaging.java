/*
 * Stand-in for Firebase Cloud Messaging's client, whose servers and Google Play services can't be
 * had here: it hands out this app instance's registration token, a fresh random one when it has
 * none. Only the members the app calls.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();
    private String mToken;

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public synchronized Task<String> getToken() {
        // In this stub the task is already complete with a locally made random id, unlike
        // Firebase, whose token task completes only after registering with its servers.
        if (mToken == null) mToken = UUID.randomUUID().toString();
        return Tasks.forResult(mToken);
    }

    public synchronized Task<Void> deleteToken() {
        mToken = null;
        return Tasks.forResult(null);
    }
}
