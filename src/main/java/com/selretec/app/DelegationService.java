/*
 * Adds nothing to the browser helper's delegation service beyond its default startup.
 */
package com.selretec.app;

public class DelegationService extends com.google.androidbrowserhelper.trusted.DelegationService {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
