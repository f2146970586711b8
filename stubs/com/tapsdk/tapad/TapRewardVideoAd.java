/*
 * Stand-in for the ad SDK's rewarded video (see TapAdSdk): valid until disposed; shows a plain
 * full-screen ad with a Skip and a Close button. Close plays video complete, reward verify (true)
 * and close; Skip plays skipped and close.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TapRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow(TapRewardVideoAd ad);

        void onAdValidShow(TapRewardVideoAd ad);

        void onAdClick(TapRewardVideoAd ad);

        void onVideoComplete(TapRewardVideoAd ad);

        void onVideoError(TapRewardVideoAd ad);

        void onSkippedVideo(TapRewardVideoAd ad);

        void onRewardVerify(TapRewardVideoAd ad, boolean verify, int rewardAmount, String rewardName, int code, String msg);

        void onAdClose(TapRewardVideoAd ad);
    }

    private final AdRequest request;
    private boolean disposed;
    private RewardAdInteractionListener listener;

    TapRewardVideoAd(AdRequest request) {
        this.request = request;
    }

    public boolean isValid() {
        return !disposed;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (disposed) {
            throw new IllegalStateException("ad disposed");
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(33, 33, 33));
        TextView title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        title.setText("Ad " + request.spaceId + ": " + request.rewardName + " x" + request.rewardAmount);
        layout.addView(title);
        Button skip = new Button(activity);
        skip.setText("Skip");
        skip.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onSkippedVideo(this);
                listener.onAdClose(this);
            }
        });
        layout.addView(skip);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onVideoComplete(this);
                listener.onRewardVerify(this, true, request.rewardAmount, request.rewardName, 0, "");
                listener.onAdClose(this);
            }
        });
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        if (listener != null) {
            listener.onAdShow(this);
            listener.onAdValidShow(this);
        }
    }

    public void dispose() {
        disposed = true;
    }
}
