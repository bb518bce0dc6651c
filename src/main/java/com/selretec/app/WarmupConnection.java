package com.selretec.app;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Handler;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

class WarmupConnection extends CustomTabsServiceConnection {
    final Handler handler;
    final Runnable done;
    final Uri uri;

    WarmupConnection(Handler handler, Runnable done, Uri uri) {
        this.handler = handler;
        this.done = done;
        this.uri = uri;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        try {
            client.warmup(0L); // warm-up
        } catch (Exception ignored) {}

        // Without a session, or when validateRelationship returns false, waiting ends at once
        // instead of at the timeout.
        CustomTabsSession session = client.newSession(new WarmupCallback(this));

        if (session == null || !session.validateRelationship(CustomTabsService.RELATION_HANDLE_ALL_URLS, uri, null)) {
            // Posting keeps done on the main looper, where the finished flag is read.
            handler.post(done);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A disconnect also ends waiting. Repeated posts are ignored by the finished flag.
        handler.post(done);
    }
}
