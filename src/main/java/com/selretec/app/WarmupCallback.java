package com.selretec.app;

import android.net.Uri;
import android.os.Bundle;

import m.b_2;

class WarmupCallback extends b_2 {
    final WarmupConnection connection;

    WarmupCallback(WarmupConnection connection) {
        this.connection = connection;
    }

    @Override
    public void i(int navigationEvent, Uri url, boolean success, Bundle extras) {
        // Hasil dari sesi diterima; lanjut tanpa menunggu timeout
        connection.handler.post(connection.runnable);
    }
}
