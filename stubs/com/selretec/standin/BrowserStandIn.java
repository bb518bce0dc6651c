/*
 * Stand-in for the browser (Chrome), a host program that can't be had: a Custom Tabs service whose
 * warm-up and new sessions succeed and which answers a relationship check through the session's
 * callback, validating https origins. The tests and the start class register it for
 * com.android.chrome.
 */
package com.selretec.standin;

import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import java.util.List;

public class BrowserStandIn extends CustomTabsService {
    @Override
    protected boolean warmup(long flags) {
        return true;
    }

    @Override
    protected boolean newSession(CustomTabsSessionToken session) {
        return true;
    }

    @Override
    protected boolean mayLaunchUrl(CustomTabsSessionToken session, Uri url, Bundle extras,
            List<Bundle> otherLikelyBundles) {
        return true;
    }

    @Override
    protected Bundle extraCommand(String commandName, Bundle args) {
        return null;
    }

    @Override
    protected boolean updateVisuals(CustomTabsSessionToken session, Bundle bundle) {
        return false;
    }

    @Override
    protected boolean requestPostMessageChannel(CustomTabsSessionToken session, Uri postMessageOrigin) {
        return false;
    }

    @Override
    protected int postMessage(CustomTabsSessionToken session, String message, Bundle extras) {
        return RESULT_FAILURE_DISALLOWED;
    }

    @Override
    protected boolean validateRelationship(CustomTabsSessionToken session, int relation, Uri origin,
            Bundle extras) {
        // Any https origin passes here, unlike Chrome, which checks the relationship against the
        // site's Digital Asset Links.
        session.getCallback().onRelationshipValidationResult(
                relation, origin, "https".equals(origin.getScheme()), null);
        return true;
    }

    @Override
    protected boolean receiveFile(CustomTabsSessionToken session, Uri uri, int purpose, Bundle extras) {
        return false;
    }
}
