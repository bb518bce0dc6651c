/*
 * Test helper that has Robolectric's package manager report com.android.chrome as installed with
 * two signatures. It also routes any bind to the Custom Tabs connection action for that package to
 * the binder of the given service. Code under test that looks for Chrome and connects to it then
 * reaches that service.
 */
package com.selretec.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import androidx.browser.customtabs.CustomTabsService;

import com.selretec.standin.BrowserStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device's part: installs Chrome, signed, and binds its Custom Tabs service to a stand-in. */
final class Chrome {
    static final String PACKAGE = "com.android.chrome";

    static void install() {
        // setupService creates the service, so its onBind below can return a working binder.
        install(Robolectric.setupService(BrowserStandIn.class));
    }

    static void install(CustomTabsService browser) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signingInfo = new SigningInfo();
        // Two signers: a token of one signer is checked with hasSigningCertificate, which
        // Robolectric does not answer.
        shadowOf(info.signingInfo).setSignatures(
                new Signature[] {new Signature("c0ffee"), new Signature("beef")});
        shadowOf(app.getPackageManager()).installPackage(info);
        // The shadow matches binds on this intent, action plus package, so the app must bind with
        // the same two.
        Intent bind = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(PACKAGE);
        // onBind is called only once, here, so every later bind for this intent gets this same
        // binder and all sessions reach one service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, browser.getClass().getName()), browser.onBind(bind));
    }
}
