/*
 * Checks both SysUtil classes, this package's and com.welderel.lib.applist's, against the running
 * platform. It covers the SDK version, whether a content URI's authority belongs to an installed
 * provider, and the language-dependent asset root. ShadowProviders replaces the package manager's
 * provider query, so exactly one provider is installed, with whatever authority the test sets.
 */
package com.telledex.punchback.utils;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Both copies of SysUtil: this package's and the catalogue library's. */
@RunWith(RobolectricTestRunner.class)
public class SysUtilTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The host's side: Robolectric lists no providers, a device lists its installed ones. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ShadowProviders extends ShadowApplicationPackageManager {
        /**
         * Static because Robolectric creates the shadow itself; the test sets it before calling
         * SysUtil.
         */
        static ProviderInfo installed;

        @Implementation
        protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
            // Ignores process, uid and flags and always returns the one provider, so installed
            // must be set before any query.
            return Collections.singletonList(installed);
        }
    }

    @Test
    public void sdkVersionIsTheRunningPlatform() {
        assertEquals(Build.VERSION.SDK_INT, SysUtil.GetSDKVersion());
        assertEquals(Build.VERSION.SDK_INT, com.welderel.lib.applist.SysUtil.GetSDKVersion());
    }

    @Test
    @Config(shadows = ShadowProviders.class)
    public void hasContentProviderKnowsInstalledAuthorities() {
        ShadowProviders.installed = new ProviderInfo();
        ShadowProviders.installed.authority = "com.example.notes";

        // Only the authority decides: a path after it does not matter, and the library copy also
        // accepts a bare authority URI.
        assertTrue(SysUtil.HasContentProvider(ctx, Uri.parse("content://com.example.notes/items")));
        assertFalse(SysUtil.HasContentProvider(ctx, Uri.parse("content://com.example.none/items")));
        assertTrue(com.welderel.lib.applist.SysUtil.HasContentProvider(ctx, Uri.parse("content://com.example.notes")));
        assertFalse(com.welderel.lib.applist.SysUtil.HasContentProvider(ctx, Uri.parse("content://com.example.none")));
    }

    @Test
    public void assetRootFollowsTheLanguage() {
        // Default qualifiers give English; "ja" gets its own folder, while "fr" falls back to en.
        assertEquals("file:///android_asset/en/", com.welderel.lib.applist.SysUtil.GetAssetRoot(ctx));
        RuntimeEnvironment.setQualifiers("ja");
        assertEquals("file:///android_asset/ja/", com.welderel.lib.applist.SysUtil.GetAssetRoot(ctx));
        RuntimeEnvironment.setQualifiers("fr");
        assertEquals("file:///android_asset/en/", com.welderel.lib.applist.SysUtil.GetAssetRoot(ctx));
    }
}
