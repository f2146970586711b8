/*
 * Stand-in for the ad SDK (com.tapsdk.tapad), an ad service that is not rebuilt here: it keeps the
 * configuration it was initialized with and serves one plain full-screen rewarded ad per request.
 * Error codes used: -1 SDK not initialized, 400 a space id it cannot serve (not positive).
 */
package com.tapsdk.tapad;

import android.content.Context;

public final class TapAdSdk {

    private static TapAdConfig config;

    private TapAdSdk() {
    }

    public static void init(Context context, TapAdConfig adConfig) {
        if (context == null || adConfig == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        config = adConfig;
    }

    public static boolean isInitialized() {
        return config != null;
    }
}
