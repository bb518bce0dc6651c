package com.selretec.app;

import y0.e_2;

/**
 * All behaviour is inherited. onCreate only forwards to the superclass.
 */
public class DelegationService extends e_2 {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
