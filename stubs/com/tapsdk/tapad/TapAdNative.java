/*
 * Stand-in for the ad SDK's loader (see TapAdSdk): answers on the main thread, first with the
 * loaded ad, then with the same ad cached; onError(-1) before init, onError(400) for a space id
 * that is not positive.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TapAdNative {

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TapAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        main.post(() -> {
            if (!TapAdSdk.isInitialized() || context == null) {
                listener.onError(-1, "sdk not initialized");
                return;
            }
            if (request.spaceId <= 0) {
                listener.onError(400, "no ad for space " + request.spaceId);
                return;
            }
            TapRewardVideoAd ad = new TapRewardVideoAd(request);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }
}
