/*
 * Exposes TapTap rewarded-video ads to a Godot game as the "WanRenAd" singleton, reporting every
 * outcome through signals. The game must call `activate` once, which maps placement keys to space
 * IDs and initializes the SDK. `preload` then loads an ad for a key into `cachedAds`, and `show`
 * moves it out of the cache into a play. While the ad plays, `pendingShow` holds the caller's
 * callbackId until a `RewardFlowListener` reports the result on close, disposes the ad and
 * preloads the same key again. Access to the two ad maps goes through synchronized methods because
 * SDK callbacks and the UI thread touch them.
 */
package com.solnelix.wanren.ad;

import android.app.Activity;
import android.util.Log;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapRewardVideoAd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TapTap 广告联盟 Godot 插件，单例名 "WanRenAd"。
 */
public class WanRenAdPlugin extends GodotPlugin {

	private static final String TAG = "WanRenAd";

	/**
	 * Set only after SDK init succeeds, so a failed `activate` can be retried, and a successful
	 * one makes later calls silent no-ops.
	 */
	private boolean activated = false;
	/**
	 * Gates only `logI`; errors go to Log.e regardless.
	 */
	private boolean debugLog = false;

	// placementKey -> 已缓存待播的 TapRewardVideoAd
	private final Map<String, TapRewardVideoAd> cachedAds = new HashMap<>();
	// placementKey -> 正在播放、等待 verify/onClose 的 callbackId
	private final Map<String, String> pendingShow = new HashMap<>();
	// placementKey -> spaceId（来自 activate 的 placements JSON）
	private final Map<String, Long> placementIds = new HashMap<>();

	public WanRenAdPlugin(Godot godot) {
		super(godot);
	}

	@Override
	public String getPluginName() {
		return "WanRenAd";
	}

	/**
	 * adLoaded carries the key; adLoadFailed carries the key and a reason, with an empty key when
	 * `activate` fails; rewardResult carries the callbackId, the grant flag and a reason.
	 */
	@Override
	public Set<SignalInfo> getPluginSignals() {
		Set<SignalInfo> signals = new HashSet<>();
		signals.add(new SignalInfo("adLoaded", String.class));
		signals.add(new SignalInfo("adLoadFailed", String.class, String.class));
		signals.add(new SignalInfo("rewardResult", String.class, Boolean.class, String.class));
		return signals;
	}

	/** 初始化 SDK。placementsJson 为广告位 key 到 spaceId 的 JSON 对象。 */
	@UsedByGodot
	public void activate(String mediaId, String mediaName, String mediaKey, String placementsJson, boolean isDebug) {
		if (activated) {
			return;
		}
		Activity activity = getActivity();
		if (activity == null) {
			Log.e(TAG, "activate failed: activity unavailable");
			emitSignal("adLoadFailed", "", "no_activity");
			return;
		}
		try {
			// Invalid JSON or an empty object leaves `placementIds` empty, which ends here with
			// "no_placements".
			parsePlacements(placementsJson);
			if (placementIds.isEmpty()) {
				emitSignal("adLoadFailed", "", "no_placements");
				return;
			}
			debugLog = isDebug;
			// 加载失败时忽略，继续初始化 SDK
			try {
				System.loadLibrary("msaoaidsec");
			} catch (Throwable ignore) {
			}
			// A non-numeric mediaId makes Long.parseLong throw, reported as "init_error" with
			// `activated` left false.
			TapAdSdk.init(activity, new TapAdConfig.Builder()
				.withMediaId(Long.parseLong(mediaId))
				.withMediaName(mediaName)
				.withMediaKey(mediaKey)
				.enableDebug(isDebug)
				.withCustomController(new TapAdCustomController() {
				})
				.build());
			activated = true;
			logI("TapADN SDK activated, media=" + mediaId);
		} catch (Throwable t) {
			Log.e(TAG, "activate failed", t);
			emitSignal("adLoadFailed", "", "init_error");
		}
	}

	/** 预加载 key 对应广告位的激励视频。 */
	@UsedByGodot
	public void preload(String key) {
		Activity activity = getActivity();
		// Also checks the SDK's own initialized state, not just the local flag.
		if (!activated || !TapAdSdk.isInitialized() || activity == null) {
			emitSignal("adLoadFailed", key, "not_activated");
			return;
		}
		long placementId = placementId(key);
		// A key that is absent, or whose JSON value could not be read as a number, maps to 0 and
		// fails here.
		if (placementId <= 0) {
			emitSignal("adLoadFailed", key, "unknown_placement");
			return;
		}
		// 释放旧缓存后发起加载
		disposeCached(key);
		TapAdManager.get().createAdNative(activity).loadRewardVideoAd(
			new AdRequest.Builder()
				.withSpaceId(placementId)
				.withUserId("wanren")
				.withRewardName("刃")
				.withRewardAmount(1)
				.build(),
			new TapAdNative.RewardVideoAdListener() {
				@Override
				public void onError(int code, String message) {
					logI("preload error " + key + ": " + code + " " + message);
					// The reason joins the SDK code and message, e.g. code 5 with a null message
					// gives "5:".
					emitSignal("adLoadFailed", key, code + ":" + (message == null ? "" : message));
				}

				@Override
				public void onRewardVideoAdLoad(TapRewardVideoAd tapRewardVideoAd) {
					// The ad is cached as soon as it loads, so `isReady` can turn true before
					// adLoaded is emitted by the cached callback below.
					holdCached(key, tapRewardVideoAd);
				}

				@Override
				public void onRewardVideoCached(TapRewardVideoAd tapRewardVideoAd) {
					holdCached(key, tapRewardVideoAd);
					emitSignal("adLoaded", key);
				}
			}
		);
	}

	/** 播放 key 对应广告位的激励广告，结果通过 rewardResult(callbackId, success, reason) 回调。 */
	@UsedByGodot
	public synchronized void show(String key, String callbackId) {
		Activity activity = getActivity();
		TapRewardVideoAd ad = cachedAds.get(key);
		if (!activated || activity == null) {
			emitSignal("rewardResult", callbackId, false, "not_activated");
			return;
		}
		if (ad == null || !ad.isValid()) {
			disposeCached(key);
			emitSignal("rewardResult", callbackId, false, "not_loaded");
			return;
		}
		cachedAds.remove(key);
		pendingShow.put(key, callbackId);
		// The listener is attached before showing so every playback callback reaches this key's
		// flow.
		ad.setRewardAdInteractionListener(new RewardFlowListener(key));
		activity.runOnUiThread(() -> {
			try {
				ad.showRewardVideoAd(activity);
			} catch (Throwable t) {
				Log.e(TAG, "showRewardVideoAd failed", t);
				// Emits rewardResult(false, "show_error") and drops the pending entry, so no later
				// close can report it again.
				finishShow(key, false, "show_error");
				ad.dispose();
			}
		});
	}

	/** 某广告位是否已有可播的缓存广告。 */
	@UsedByGodot
	public synchronized boolean isReady(String key) {
		TapRewardVideoAd ad = cachedAds.get(key);
		return ad != null && ad.isValid();
	}

	// --- internals ---

	private class RewardFlowListener implements TapRewardVideoAd.RewardAdInteractionListener {
		private final String key;
		private boolean verified = false;
		private String failReason = "";

		RewardFlowListener(String key) {
			this.key = key;
		}

		@Override
		public void onVideoError(TapRewardVideoAd ad) {
			failReason = "video_error";
		}

		@Override
		public void onSkippedVideo(TapRewardVideoAd ad) {
			failReason = "skipped";
		}

		@Override
		public void onRewardVerify(TapRewardVideoAd ad, boolean verify, int rewardAmount, String rewardName, int code, String msg) {
			verified = verify;
			if (!verify) {
				failReason = "verify_failed:" + code;
			}
		}

		@Override
		public void onAdClose(TapRewardVideoAd ad) {
			// Verified plays grant with an empty reason. Otherwise the last recorded failure is
			// reported, e.g. a skip gives "skipped" and a rejected verify with code 3 gives
			// "verify_failed:3", or "incomplete" if nothing was recorded.
			finishShow(key, verified, verified ? "" : (failReason.isEmpty() ? "incomplete" : failReason));
			// The shown ad left the cache in show; it is released once played.
			ad.dispose();
			// 为下一次播放预热同一广告位
			preload(key);
		}

		@Override
		public void onAdShow(TapRewardVideoAd ad) {
		}

		@Override
		public void onAdValidShow(TapRewardVideoAd ad) {
		}

		@Override
		public void onAdClick(TapRewardVideoAd ad) {
		}

		@Override
		public void onVideoComplete(TapRewardVideoAd ad) {
		}
	}

	/**
	 * Removing the callbackId makes each show report at most once; a later call for the same key
	 * finds nothing and emits no signal.
	 */
	private synchronized void finishShow(String key, boolean granted, String reason) {
		String callbackId = pendingShow.remove(key);
		if (callbackId != null) {
			emitSignal("rewardResult", callbackId, granted, reason);
		}
	}

	/**
	 * Load and cached callbacks both deliver the same instance, so only a different previous ad is
	 * disposed before being replaced.
	 */
	private synchronized void holdCached(String key, TapRewardVideoAd ad) {
		if (cachedAds.get(key) != ad) {
			disposeCached(key);
		}
		cachedAds.put(key, ad);
	}

	/**
	 * Errors from dispose are swallowed so the cache entry is always removed.
	 */
	private synchronized void disposeCached(String key) {
		TapRewardVideoAd old = cachedAds.remove(key);
		if (old != null) {
			try {
				old.dispose();
			} catch (Throwable ignore) {
			}
		}
	}

	private void parsePlacements(String json) {
		// Cleared first so a retried `activate` never keeps keys from earlier JSON.
		placementIds.clear();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String placementKey = keys.next();
				// Non-numeric values become 0, which `preload` later rejects as
				// "unknown_placement".
				placementIds.put(placementKey, object.optLong(placementKey, 0L));
			}
		} catch (JSONException e) {
			Log.e(TAG, "invalid placements json", e);
		}
	}

	private long placementId(String key) {
		Long id = placementIds.get(key);
		return id == null ? 0L : id;
	}

	private void logI(String message) {
		if (debugLog) {
			Log.i(TAG, message);
		}
	}
}
