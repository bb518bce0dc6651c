/*
 * Session callback that ends TabWarmer's wait as soon as the browser reports a relationship
 * validation result, whether it succeeded or not.
 */
package com.selretec.app;

import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;

class WarmupCallback extends CustomTabsCallback {
    final WarmupConnection connection;

    WarmupCallback(WarmupConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onRelationshipValidationResult(int relation, Uri url, boolean success, Bundle extras) {
        // Hasil dari sesi diterima; lanjut tanpa menunggu timeout
        connection.handler.post(connection.done);
    }
}
