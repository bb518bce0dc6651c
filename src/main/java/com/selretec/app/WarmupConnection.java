package com.selretec.app;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Handler;

import m.c_2;
import m.e_2;
import m.f_2;

class WarmupConnection extends e_2 {
    final Handler handler;
    final Runnable runnable;
    final Uri uri;

    WarmupConnection(Handler handler, Runnable runnable, Uri uri) {
        this.handler = handler;
        this.runnable = runnable;
        this.uri = uri;
    }

    @Override
    public void a(ComponentName name, c_2 client) {
        try {
            client.h(0L); // warm-up
        } catch (Exception ignored) {}

        // Without a session, or when h returns false, waiting ends at once instead of at the
        // timeout.
        f_2 session = client.e(new WarmupCallback(this));

        if (session == null || !session.h(2, uri, null)) {
            // Posting keeps the runnable on the main looper, where the finished flag is read.
            handler.post(runnable);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A disconnect also ends waiting. Repeated posts are ignored by the finished flag.
        handler.post(runnable);
    }
}
