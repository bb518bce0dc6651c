/*
 * Stand-in for Firebase Cloud Messaging's message: built from the message's Bundle, whose string
 * values are the data and whose Bundle under "notification" (title, body) is the notification part.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData = new HashMap<>();
    private final Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        Bundle message = bundle != null ? bundle : new Bundle();
        for (String key : message.keySet()) {
            // Every string extra becomes data in this stub, unlike Firebase's RemoteMessage, which
            // leaves out its own reserved keys.
            if (message.get(key) instanceof String) mData.put(key, message.getString(key));
        }
        Bundle notification = message.getBundle("notification");
        mNotification = notification != null ? new Notification(notification) : null;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(Bundle bundle) {
            mTitle = bundle.getString("title");
            mBody = bundle.getString("body");
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
