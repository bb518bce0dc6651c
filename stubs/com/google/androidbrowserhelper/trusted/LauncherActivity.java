/*
 * Replacement for the browser helper's LauncherActivity: the served 2.0.0 lacks the hooks the app
 * overrides, so this one is written from the app's callers. It opens the launching URL in a
 * Trusted Web Activity through the TwaLauncher that createTwaLauncher() gives.
 */
package com.google.androidbrowserhelper.trusted;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

public class LauncherActivity extends Activity {
    private LauncherActivityMetadata mMetadata;
    private TwaLauncher mTwaLauncher;
    private boolean mBrowserWasLaunched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMetadata = LauncherActivityMetadata.parse(this);
        // This stub launches on every create, unlike the browser helper's LauncherActivity, which
        // finishes instead when the saved state says the browser was already launched.
        if (shouldLaunchImmediately()) launchTwa();
    }

    protected boolean shouldLaunchImmediately() {
        return true;
    }

    /** The intent's data, else the manifest's DEFAULT_URL. */
    protected Uri getLaunchingUrl() {
        Uri uri = getIntent().getData();
        if (uri != null) return uri;
        return mMetadata.defaultUrl == null ? null : Uri.parse(mMetadata.defaultUrl);
    }

    protected void launchTwa() {
        mTwaLauncher = createTwaLauncher();
        mTwaLauncher.launch(new TrustedWebActivityIntentBuilder(getLaunchingUrl()), null,
                () -> mBrowserWasLaunched = true);
    }

    protected TwaLauncher createTwaLauncher() {
        return new TwaLauncher(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back here from the browser: the user closed the web app.
        if (mBrowserWasLaunched) finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTwaLauncher != null) mTwaLauncher.destroy();
    }
}
