/*
 * Connects Godot scripts to the TapTap Android SDK. Each `@UsedByGodot` method takes plain values
 * or JSON-encoded strings and forwards them to one SDK module. Results travel back to Godot only
 * as the signals declared in `getPluginSignals`: structured responses are flattened to JSON
 * strings and binary data to base64. `initialize` must run first. It builds the `GodotTapTap`
 * wrapper, and when that finishes it registers the module-wide listeners exactly once. Cloud save
 * and leaderboard requests instead pass their own callback objects per call. Many methods need the
 * current Godot activity and either return quietly or emit a failure code when it is null.
 */
package com.weldario.godot_taptap

import android.net.Uri
import android.util.Base64
import android.util.Log
import com.weldario.godot_taptap.taptap.GodotTapTap
import com.taptap.sdk.achievement.TapAchievementCallback
import com.taptap.sdk.achievement.TapTapAchievement
import com.taptap.sdk.achievement.TapTapAchievementResult
import com.taptap.sdk.cloudsave.ArchiveData
import com.taptap.sdk.cloudsave.ArchiveMetadata
import com.taptap.sdk.cloudsave.TapTapCloudSave
import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.core.TapTapEvent
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import com.taptap.sdk.leaderboard.data.response.common.Score
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicense
import com.taptap.sdk.license.TapTapLicenseCallback
import com.taptap.sdk.moment.TapTapMoment
import com.taptap.sdk.relation.TapTapRelation
import com.taptap.sdk.relation.TapTapRelationCallback
import com.taptap.sdk.relation.TapTapRelationInviteCallback
import com.taptap.sdk.rep.TapTapRep
import com.taptap.sdk.rep.internal.TapRepResultCallback
import com.taptap.sdk.review.TapTapReview
import com.taptap.sdk.share.TapTapShareBuilder
import com.taptap.sdk.update.TapTapUpdate
import com.taptap.sdk.update.TapTapUpdateCallback
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot
import org.json.JSONArray
import org.json.JSONObject

/**
 * The only mutable state is the wrapper reference and the listener-registration flag. Everything
 * else is forwarded straight to the SDK's static module objects, so calls made before `initialize`
 * reach those modules without the wrapper.
 */
class GodotAndroidPlugin(godot: Godot) : GodotPlugin(godot) {
    /**
     * Codes the plugin produces itself when it rejects a call before it reaches the SDK. They
     * travel on the same signals as SDK codes, so Godot code cannot tell the source apart except
     * by value.
     */
    private companion object {
        const val TAG = "GodotTapTapSDK"
        const val LOGIN_FAILED = 400
        const val COMPLIANCE_CONFIGURATION_ERROR = 1200
        const val SHARE_ACTIVITY_UNAVAILABLE = -1
        const val REP_SUCCESS = 0
        const val INVALID_ARGUMENT = -2
    }

    /**
     * Null until `initialize` succeeds in finding an activity, and replaced by a new wrapper on
     * every later `initialize` call. Login, profile and Moment calls check it and fall back when
     * it is null.
     */
    private var godotTapTap: GodotTapTap? = null
    /**
     * Set on the first `registerCallbacks` run and never cleared, so calling `initialize` again
     * builds a new wrapper but does not register the module listeners a second time.
     */
    private var moduleCallbacksRegistered = false

    override fun getPluginName(): String = TAG

    /**
     * Godot plugins can only emit signals registered here. Each name passed to `emitSignal` below
     * must appear in this set with the same argument count and types, in the same order, or the
     * emission fails on the Godot side.
     */
    override fun getPluginSignals(): MutableSet<SignalInfo> {
        return mutableSetOf(
            SignalInfo("onLoginResult", Integer::class.java, String::class.java),
            SignalInfo("onAntiAddictionCallback", Integer::class.java),
            SignalInfo("onTapMomentCallBack", Integer::class.java),
            SignalInfo("onUpdateCancelled"),
            SignalInfo("onLicenseValidated"),
            SignalInfo("onDLCQueryResult", Integer::class.java, String::class.java),
            SignalInfo("onDLCPurchaseResult", String::class.java, Integer::class.java),
            SignalInfo("onShareResult", Integer::class.java),
            SignalInfo("onAchievementResult", Integer::class.java, String::class.java),
            SignalInfo("onAchievementError", String::class.java, Integer::class.java, String::class.java),
            SignalInfo("onRepResult", Integer::class.java, String::class.java),
            SignalInfo("onCloudSaveStatus", Integer::class.java),
            SignalInfo("onCloudSaveArchiveCreated", String::class.java),
            SignalInfo("onCloudSaveArchiveUpdated", String::class.java),
            SignalInfo("onCloudSaveArchiveDeleted", String::class.java),
            SignalInfo("onCloudSaveArchiveList", String::class.java),
            SignalInfo("onCloudSaveArchiveData", String::class.java),
            SignalInfo("onCloudSaveArchiveCover", String::class.java),
            SignalInfo("onCloudSaveError", Integer::class.java, String::class.java),
            SignalInfo("onRelationMessengerResult", Integer::class.java),
            SignalInfo("onRelationFansCountChanged", Integer::class.java, Integer::class.java),
            SignalInfo("onRelationUnreadMessageCountChanged", Integer::class.java, Integer::class.java),
            SignalInfo("onRelationGameInvite", String::class.java, String::class.java),
            SignalInfo("onRelationTeamInvite", String::class.java, String::class.java, String::class.java),
            SignalInfo("onLeaderboardStatus", Integer::class.java, String::class.java),
            SignalInfo("onLeaderboardShareSuccess", String::class.java),
            SignalInfo("onLeaderboardShareError", String::class.java),
            SignalInfo("onLeaderboardSubmitScores", String::class.java),
            SignalInfo("onLeaderboardScores", String::class.java),
            SignalInfo("onLeaderboardCurrentScore", String::class.java),
            SignalInfo("onLeaderboardPlayerCenteredScores", String::class.java),
            SignalInfo("onLeaderboardError", String::class.java, Integer::class.java, String::class.java)
        )
    }

    @UsedByGodot
    private fun initialize(clientId: String, clientToken: String, region: String, enableLog: Boolean) {
        // Without an activity nothing is built and `godotTapTap` keeps its previous value. No
        // signal is emitted, so the only trace of the failure is this log line.
        val currentActivity = activity
        if (currentActivity == null) {
            Log.e(TAG, "TapSDK initialization failed because the activity is unavailable")
            return
        }

        // The four settings are passed through unchecked; whatever the wrapper's builder accepts
        // for region and credentials decides whether later calls work.
        val tapTap = GodotTapTap.Builder().apply {
            setClientId(clientId)
            setClientToken(clientToken)
            setRegion(region)
            setEnableLog(enableLog)
        }.build()
        godotTapTap = tapTap
        // Module listeners are registered only inside the completion block, so signals from these
        // modules cannot arrive before initialization has finished.
        tapTap.initialize(currentActivity) {
            registerCallbacks()
        }
    }

    /**
     * Reports false both when the user is logged out and when `initialize` has not run, so a false
     * result does not tell the two apart.
     */
    @UsedByGodot
    private fun isLogin(): Boolean = godotTapTap?.isLogin() ?: false

    @UsedByGodot
    private fun login() {
        val currentActivity = activity
        val tapTap = godotTapTap
        // Login always ends in exactly one `onLoginResult` emission. Here it carries
        // `LOGIN_FAILED` (400) and an empty account string, so Godot code waiting on the signal is
        // not left hanging when initialization is missing.
        if (currentActivity == null || tapTap == null) {
            emitSignal("onLoginResult", LOGIN_FAILED, "")
            return
        }

        // The code and account string from the wrapper are forwarded unchanged; their meaning is
        // defined by `GodotTapTap.login`.
        tapTap.login(currentActivity) { code, account ->
            emitSignal("onLoginResult", code, account)
        }
    }

    @UsedByGodot
    private fun getCurrentProfile(): String? = godotTapTap?.getCurrentProfile()

    @UsedByGodot
    private fun logOut() {
        // Compliance is exited before the account is logged out. `TapTapCompliance.exit` runs even
        // when `godotTapTap` is null, while the account logout is skipped in that case.
        TapTapCompliance.exit()
        godotTapTap?.logOut()
    }

    @UsedByGodot
    private fun quickCheck(userIdentifier: String) {
        val currentActivity = activity
        // An explicit identifier wins. A blank one falls back to the logged-in open id, and a
        // missing wrapper or a null open id becomes "". For example, `quickCheck("")` with nobody
        // logged in gives "", which takes the error branch below.
        val openId = userIdentifier.ifBlank { godotTapTap?.getCurrentOpenId().orEmpty() }
        // The configuration error is sent on the same `onAntiAddictionCallback` signal that the
        // compliance listener uses, with 1200 as the code. Godot code therefore handles both
        // through one handler.
        if (currentActivity == null || openId.isBlank()) {
            Log.w(TAG, "Compliance requires a logged-in TapTap account or an explicit user identifier")
            emitSignal("onAntiAddictionCallback", COMPLIANCE_CONFIGURATION_ERROR)
            return
        }

        // Startup results are not returned here. They arrive through the compliance callback
        // registered in `registerCallbacks`, which exists only after `initialize` has completed.
        TapTapCompliance.startup(currentActivity, openId)
    }

    @UsedByGodot
    private fun antiExit() {
        TapTapCompliance.exit()
    }

    @UsedByGodot
    private fun momentOpen() {
        // Only the wrapper reference is checked; whether the SDK's own initialization has actually
        // finished is not checked here.
        if (godotTapTap == null) {
            Log.w(TAG, "TapSDK must be initialized before opening TapTap Moment")
            return
        }

        TapTapMoment.open()
    }

    @UsedByGodot
    private fun checkForceUpdate() {
        TapTapUpdate.checkForceUpdate()
    }

    @UsedByGodot
    private fun updateGame() {
        // With no activity the update flow is skipped silently. Of the update callback's events,
        // only cancellation is forwarded to Godot.
        val currentActivity = activity ?: return
        TapTapUpdate.updateGame(
            currentActivity,
            object : TapTapUpdateCallback {
                override fun onCancel() {
                    emitSignal("onUpdateCancelled")
                }
            }
        )
    }

    @UsedByGodot
    private fun checkLicense(forceCheck: Boolean) {
        // License and DLC results arrive later through the listeners in `registerCallbacks`. A
        // null activity makes this a silent no-op with no signal.
        activity?.let { TapTapLicense.checkLicense(it, forceCheck) }
    }

    @UsedByGodot
    private fun queryDLC(skuIdsJson: String) {
        // Malformed or blank JSON becomes an empty list, so the query is still issued, just with
        // no sku ids.
        activity?.let { TapTapLicense.queryDLC(it, parseStringList(skuIdsJson)) }
    }

    @UsedByGodot
    private fun purchaseDLC(skuId: String) {
        activity?.let { TapTapLicense.purchaseDLC(it, skuId) }
    }

    @UsedByGodot
    private fun share(
        title: String,
        contents: String,
        hashtagIds: String,
        groupLabelId: String,
        imageUrisJson: String,
        failUrl: String
    ): Int {
        // With no activity the call returns -1 without emitting `onShareResult`, so Godot code
        // must check the return value as well as the signal.
        val currentActivity = activity ?: return SHARE_ACTIVITY_UNAVAILABLE
        val builder = TapTapShareBuilder()
            .addTitle(title)
            .addContents(contents)
            .addHashtagIds(hashtagIds)
            .addGroupLabelId(groupLabelId)
            .addFailUrl(failUrl)

        // Each string is parsed as a URI without validation. A bad JSON array yields no images at
        // all, and then the footer images are simply left off the builder.
        val imageUris = parseStringList(imageUrisJson).map(Uri::parse)
        if (imageUris.isNotEmpty()) {
            builder.addFooterImageUrls(imageUris)
        }

        // The share call is synchronous: its integer result is both emitted and returned, so Godot
        // code receives the same value twice.
        val result = builder.build().share(currentActivity)
        emitSignal("onShareResult", result)
        return result
    }

    @UsedByGodot
    private fun openReview() {
        TapTapReview.openReview()
    }

    @UsedByGodot
    private fun unlockAchievement(achievementId: String) {
        TapTapAchievement.unlock(achievementId)
    }

    @UsedByGodot
    private fun incrementAchievement(achievementId: String, steps: Int) {
        TapTapAchievement.increment(achievementId, steps)
    }

    @UsedByGodot
    private fun showAchievements() {
        TapTapAchievement.showAchievements()
    }

    @UsedByGodot
    private fun setAchievementToastEnabled(enabled: Boolean) {
        TapTapAchievement.setToastEnable(enabled)
    }

    @UsedByGodot
    private fun openRep(url: String) {
        // Success and failure are folded into one signal. Success carries `REP_SUCCESS` (0) and an
        // empty message, while failures carry the SDK's code and message.
        TapTapRep.open(url, object : TapRepResultCallback {
            override fun onRepSuccess() {
                emitSignal("onRepResult", REP_SUCCESS, "")
            }

            override fun onRepFail(errorCode: Int, errorMessage: String) {
                emitSignal("onRepResult", errorCode, errorMessage)
            }
        })
    }

    @UsedByGodot
    private fun logAnalyticsEvent(name: String, propertiesJson: String) {
        // The analytics wrappers all parse properties with `parseJsonObject`. Blank or invalid
        // JSON becomes an empty object, so the event or update is still sent, only with no
        // properties.
        TapTapEvent.logEvent(name, parseJsonObject(propertiesJson))
    }

    @UsedByGodot
    private fun setAnalyticsUserId(userId: String, propertiesJson: String) {
        TapTapEvent.setUserId(userId, parseJsonObject(propertiesJson))
    }

    @UsedByGodot
    private fun clearAnalyticsUser() {
        TapTapEvent.clearUser()
    }

    /**
     * A null device id from the SDK is returned as "", so Godot always receives a string.
     */
    @UsedByGodot
    private fun getAnalyticsDeviceId(): String = TapTapEvent.deviceId.orEmpty()

    @UsedByGodot
    private fun addAnalyticsCommon(propertiesJson: String) {
        TapTapEvent.addCommon(parseJsonObject(propertiesJson))
    }

    @UsedByGodot
    private fun clearAnalyticsCommon(keysJson: String) {
        // The parsed keys are spread as varargs. An empty or invalid JSON array results in a call
        // with no keys.
        TapTapEvent.clearCommonProperties(*parseStringList(keysJson).toTypedArray())
    }

    @UsedByGodot
    private fun clearAllAnalyticsCommon() {
        TapTapEvent.clearAllCommonProperties()
    }

    @UsedByGodot
    private fun deviceInitialize(propertiesJson: String) {
        TapTapEvent.deviceInitialize(parseJsonObject(propertiesJson))
    }

    @UsedByGodot
    private fun deviceUpdate(propertiesJson: String) {
        TapTapEvent.deviceUpdate(parseJsonObject(propertiesJson))
    }

    @UsedByGodot
    private fun deviceAdd(propertiesJson: String) {
        TapTapEvent.deviceAdd(parseJsonObject(propertiesJson))
    }

    @UsedByGodot
    private fun userInitialize(propertiesJson: String) {
        TapTapEvent.userInitialize(parseJsonObject(propertiesJson))
    }

    @UsedByGodot
    private fun userUpdate(propertiesJson: String) {
        TapTapEvent.userUpdate(parseJsonObject(propertiesJson))
    }

    @UsedByGodot
    private fun userAdd(propertiesJson: String) {
        TapTapEvent.userAdd(parseJsonObject(propertiesJson))
    }

    @UsedByGodot
    private fun setAnalyticsOAID(oaid: String) {
        TapTapEvent.setOAID(oaid)
    }

    @UsedByGodot
    private fun logDeviceLoginEvent() {
        TapTapEvent.logDeviceLoginEvent()
    }

    @UsedByGodot
    private fun createCloudArchive(metadataJson: String, dataFilePath: String, coverFilePath: String) {
        // Each cloud save request gets its own callback object from `cloudSaveRequestCallback`.
        // The outcome arrives on the signal matching the operation, or on `onCloudSaveError`.
        TapTapCloudSave.createArchive(
            parseArchiveMetadata(metadataJson),
            dataFilePath,
            coverFilePath,
            cloudSaveRequestCallback()
        )
    }

    @UsedByGodot
    private fun updateCloudArchive(
        archiveUuid: String,
        metadataJson: String,
        dataFilePath: String,
        coverFilePath: String
    ) {
        TapTapCloudSave.updateArchive(
            archiveUuid,
            parseArchiveMetadata(metadataJson),
            dataFilePath,
            coverFilePath,
            cloudSaveRequestCallback()
        )
    }

    @UsedByGodot
    private fun deleteCloudArchive(archiveUuid: String) {
        TapTapCloudSave.deleteArchive(archiveUuid, cloudSaveRequestCallback())
    }

    @UsedByGodot
    private fun getCloudArchiveList() {
        TapTapCloudSave.getArchiveList(cloudSaveRequestCallback())
    }

    @UsedByGodot
    private fun getCloudArchiveData(archiveUuid: String, archiveFileId: String) {
        // The archive bytes are not returned here; they arrive base64-encoded on
        // `onCloudSaveArchiveData`.
        TapTapCloudSave.getArchiveData(archiveUuid, archiveFileId, cloudSaveRequestCallback())
    }

    @UsedByGodot
    private fun getCloudArchiveCover(archiveUuid: String, archiveFileId: String) {
        // Cover bytes arrive base64-encoded on `onCloudSaveArchiveCover`.
        TapTapCloudSave.getArchiveCover(archiveUuid, archiveFileId, cloudSaveRequestCallback())
    }

    @UsedByGodot
    private fun prepareRelation() {
        TapTapRelation.prepare()
    }

    @UsedByGodot
    private fun startRelationMessenger() {
        TapTapRelation.startMessenger()
    }

    @UsedByGodot
    private fun inviteRelationGame() {
        TapTapRelation.inviteGame()
    }

    @UsedByGodot
    private fun inviteRelationTeam(teamId: String) {
        TapTapRelation.inviteTeam(teamId)
    }

    @UsedByGodot
    private fun showRelationUserProfile(openId: String, unionId: String) {
        TapTapRelation.showTapUserProfile(openId, unionId)
    }

    /**
     * Both relation counters are read synchronously from the SDK. Changes are also pushed through
     * the relation callback as count-changed signals.
     */
    @UsedByGodot
    private fun getRelationNewFansCount(): Int = TapTapRelation.getNewFansCount()

    @UsedByGodot
    private fun getRelationUnreadMessageCount(): Int = TapTapRelation.getUnreadMessageCount()

    @UsedByGodot
    private fun destroyRelation() {
        TapTapRelation.destroy()
    }

    @UsedByGodot
    private fun openLeaderboard(leaderboardId: String, collection: String) {
        // The collection string is passed through unchanged here, unlike the load methods, which
        // map it through `parseLeaderboardCollection`.
        activity?.let {
            TapTapLeaderboard.openLeaderboard(it, leaderboardId, collection)
        }
    }

    @UsedByGodot
    private fun showLeaderboardUserProfile(openId: String, unionId: String) {
        activity?.let {
            TapTapLeaderboard.showTapUserProfile(it, openId, unionId)
        }
    }

    @UsedByGodot
    private fun submitLeaderboardScores(scoresJson: String) {
        // Entries with a blank or missing `leaderboardId` are dropped during parsing. Invalid JSON
        // empties the whole list.
        val items = parseLeaderboardScoreItems(scoresJson)
        if (items.isEmpty()) {
            // The first argument of `onLeaderboardError` names the operation, so all leaderboard
            // failures share one signal. Empty input is rejected locally with -2 without calling
            // the SDK.
            emitSignal("onLeaderboardError", "submitScores", INVALID_ARGUMENT, "At least one score is required")
            return
        }

        TapTapLeaderboard.submitScores(
            items,
            object : ITapTapLeaderboardResponseCallback<SubmitScoresResponse> {
                override fun onSuccess(data: SubmitScoresResponse) {
                    emitSignal("onLeaderboardSubmitScores", submitScoresToJson(data))
                }

                override fun onFailure(code: Int, message: String) {
                    emitSignal("onLeaderboardError", "submitScores", code, message)
                }
            }
        )
    }

    @UsedByGodot
    private fun loadLeaderboardScores(
        leaderboardId: String,
        collection: String,
        nextPage: String,
        periodToken: String
    ) {
        // Blank paging and period tokens become null, so "" means no token rather than an empty
        // token. The collection string falls back to `PUBLIC` unless it is "friends".
        TapTapLeaderboard.loadLeaderboardScores(
            leaderboardId,
            parseLeaderboardCollection(collection),
            nextPage.ifBlank { null },
            periodToken.ifBlank { null },
            object : ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse> {
                override fun onSuccess(data: LeaderboardScoresResponse) {
                    emitSignal("onLeaderboardScores", leaderboardScoresToJson(data))
                }

                override fun onFailure(code: Int, message: String) {
                    emitSignal("onLeaderboardError", "loadScores", code, message)
                }
            }
        )
    }

    @UsedByGodot
    private fun loadCurrentLeaderboardScore(leaderboardId: String, collection: String, periodToken: String) {
        TapTapLeaderboard.loadCurrentPlayerLeaderboardScore(
            leaderboardId,
            parseLeaderboardCollection(collection),
            periodToken.ifBlank { null },
            object : ITapTapLeaderboardResponseCallback<UserScoreResponse> {
                override fun onSuccess(data: UserScoreResponse) {
                    emitSignal("onLeaderboardCurrentScore", userScoreToJson(data))
                }

                override fun onFailure(code: Int, message: String) {
                    emitSignal("onLeaderboardError", "loadCurrentScore", code, message)
                }
            }
        )
    }

    @UsedByGodot
    private fun loadPlayerCenteredLeaderboardScores(
        leaderboardId: String,
        collection: String,
        periodToken: String,
        limit: Int
    ) {
        // A `limit` of 0 or less becomes null, leaving the count to the SDK. For example, 0 sends
        // null, and 10 sends 10.
        TapTapLeaderboard.loadPlayerCenteredScores(
            leaderboardId,
            parseLeaderboardCollection(collection),
            periodToken.ifBlank { null },
            limit.takeIf { it > 0 },
            object : ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse> {
                override fun onSuccess(data: LeaderboardScoresResponse) {
                    emitSignal("onLeaderboardPlayerCenteredScores", leaderboardScoresToJson(data))
                }

                override fun onFailure(code: Int, message: String) {
                    emitSignal("onLeaderboardError", "loadPlayerCenteredScores", code, message)
                }
            }
        )
    }

    private fun registerCallbacks() {
        // The flag is set before any registration so that a repeated completion callback returns
        // immediately.
        if (moduleCallbacksRegistered) return
        moduleCallbacksRegistered = true

        // The extra map from the compliance SDK is dropped; only the code is forwarded.
        TapTapCompliance.registerComplianceCallback(object : TapTapComplianceCallback {
            override fun onComplianceResult(code: Int, extra: Map<String, Any>?) {
                emitSignal("onAntiAddictionCallback", code)
            }
        })

        TapTapMoment.setCallback(object : TapTapMoment.TapTapMomentCallback {
            override fun onCallback(code: Int, msg: String?) {
                emitSignal("onTapMomentCallBack", code)
            }
        })

        TapTapLicense.registerLicenseCallback(object : TapTapLicenseCallback {
            override fun onLicenseSuccess() {
                emitSignal("onLicenseValidated")
            }
        })

        TapTapLicense.registerDLCCallback(object : TapTapDLCCallback {
            override fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?) {
                // The SDK's map of sku ids to integers becomes a JSON object. A null map yields
                // "{}", and the result code is still emitted.
                val resultObject = JSONObject()
                resultList?.forEach { (key, value) ->
                    resultObject.put(key, value)
                }
                emitSignal("onDLCQueryResult", resultCode, resultObject.toString())
            }

            override fun onPurchaseResult(skuId: String, status: Int) {
                emitSignal("onDLCPurchaseResult", skuId, status)
            }
        })

        TapTapAchievement.registerCallback(object : TapAchievementCallback {
            override fun onAchievementSuccess(code: Int, result: TapTapAchievementResult?) {
                // A null result is sent as "{}" so the signal's string argument is always valid
                // JSON.
                val resultJson = result?.let { achievementResultToJson(it) } ?: JSONObject().toString()
                emitSignal("onAchievementResult", code, resultJson)
            }

            override fun onAchievementFailure(achievementId: String, errorCode: Int, errorMessage: String) {
                emitSignal("onAchievementError", achievementId, errorCode, errorMessage)
            }
        })

        TapTapCloudSave.registerCloudSaveCallback(object : TapCloudSaveCallback {
            override fun onResult(resultCode: Int) {
                emitSignal("onCloudSaveStatus", resultCode)
            }
        })

        TapTapRelation.registerRelationCallback(object : TapTapRelationCallback {
            override fun onMessengerCodeResult(code: Int) {
                emitSignal("onRelationMessengerResult", code)
            }

            override fun onNewFansCountChanged(code: Int, fansCount: Int) {
                emitSignal("onRelationFansCountChanged", code, fansCount)
            }

            override fun onUnreadMessageCountChanged(code: Int, unreadMsgCount: Int) {
                emitSignal("onRelationUnreadMessageCountChanged", code, unreadMsgCount)
            }
        })

        TapTapRelation.registerRelationInviteCallback(object : TapTapRelationInviteCallback {
            override fun onGameInviteReceived(openId: String, unionId: String) {
                emitSignal("onRelationGameInvite", openId, unionId)
            }

            override fun onTeamInviteReceived(openId: String, unionId: String, teamId: String) {
                emitSignal("onRelationTeamInvite", openId, unionId, teamId)
            }
        })

        TapTapLeaderboard.registerLeaderboardCallback(object : TapTapLeaderboardCallback {
            override fun onLeaderboardResult(code: Int, message: String) {
                emitSignal("onLeaderboardStatus", code, message)
            }
        })

        TapTapLeaderboard.setShareCallback(object : ITapTapLeaderboardShareCallback {
            override fun onShareSuccess(localPath: String) {
                emitSignal("onLeaderboardShareSuccess", localPath)
            }

            override fun onShareFailed(error: Throwable) {
                // A throwable with no message is sent as "", since the signal's string argument
                // cannot be null.
                emitSignal("onLeaderboardShareError", error.message ?: "")
            }
        })
    }

    /**
     * The achievement type is converted with `toString`, so Godot receives its textual form rather
     * than an ordinal.
     */
    private fun achievementResultToJson(result: TapTapAchievementResult): String {
        return JSONObject()
            .put("achievementId", result.achievementId)
            .put("achievementName", result.achievementName)
            .put("achievementType", result.achievementType.toString())
            .put("currentSteps", result.currentSteps)
            .toString()
    }

    private fun parseJsonObject(value: String): JSONObject {
        // Blank input is treated as no properties without logging. Only non-blank text that fails
        // to parse produces a warning.
        if (value.isBlank()) return JSONObject()

        return try {
            JSONObject(value)
        } catch (exception: Exception) {
            Log.w(TAG, "Invalid JSON object passed to TapTap SDK", exception)
            JSONObject()
        }
    }

    private fun parseStringList(value: String): List<String> {
        if (value.isBlank()) return emptyList()

        return try {
            val array = JSONArray(value)
            // `getString` converts non-string elements to text. For example, `[1,"a"]` gives "1"
            // and "a". A non-array input throws and falls to the empty list.
            List(array.length()) { index -> array.getString(index) }
        } catch (exception: Exception) {
            Log.w(TAG, "Invalid JSON string array passed to TapTap SDK", exception)
            emptyList()
        }
    }

    /**
     * A new anonymous object is created per request, so callbacks from different cloud save calls
     * never share state.
     */
    private fun cloudSaveRequestCallback(): TapCloudSaveRequestCallback {
        return object : TapCloudSaveRequestCallback {
            override fun onArchiveCreated(archive: ArchiveData) {
                emitSignal("onCloudSaveArchiveCreated", archiveToJson(archive))
            }

            override fun onArchiveUpdated(archive: ArchiveData) {
                emitSignal("onCloudSaveArchiveUpdated", archiveToJson(archive))
            }

            override fun onArchiveDeleted(archive: ArchiveData) {
                emitSignal("onCloudSaveArchiveDeleted", archiveToJson(archive))
            }

            override fun onArchiveListResult(archiveList: List<ArchiveData>) {
                val resultArray = JSONArray()
                // Each archive string is parsed back into a `JSONObject` so that the list holds
                // nested objects rather than quoted JSON strings.
                archiveList.forEach { archive ->
                    resultArray.put(JSONObject(archiveToJson(archive)))
                }
                emitSignal("onCloudSaveArchiveList", resultArray.toString())
            }

            override fun onArchiveDataResult(archiveData: ByteArray) {
                // `NO_WRAP` keeps the base64 text on one line with no inserted newlines, so Godot
                // can decode it as a single string.
                emitSignal(
                    "onCloudSaveArchiveData",
                    Base64.encodeToString(archiveData, Base64.NO_WRAP)
                )
            }

            override fun onArchiveCoverResult(coverData: ByteArray) {
                emitSignal(
                    "onCloudSaveArchiveCover",
                    Base64.encodeToString(coverData, Base64.NO_WRAP)
                )
            }

            override fun onRequestError(errorCode: Int, errorMessage: String) {
                emitSignal("onCloudSaveError", errorCode, errorMessage)
            }
        }
    }

    /**
     * Missing keys take `optString`'s "" and `optInt`'s 0. For example, `{"name":"Slot 1"}` gives
     * name "Slot 1", summary "", extra "" and playtime 0, and blank or invalid JSON gives all four
     * defaults.
     */
    private fun parseArchiveMetadata(metadataJson: String): ArchiveMetadata {
        val metadata = parseJsonObject(metadataJson)
        return ArchiveMetadata.Builder()
            .setName(metadata.optString("name"))
            .setSummary(metadata.optString("summary"))
            .setExtra(metadata.optString("extra"))
            .setPlaytime(metadata.optInt("playtime"))
            .build()
    }

    /**
     * Returns text rather than a `JSONObject` because the single-archive signals carry strings.
     * The list handler reparses it.
     */
    private fun archiveToJson(archive: ArchiveData): String {
        return JSONObject()
            .put("uuid", archive.uuid)
            .put("fileId", archive.fileId)
            .put("name", archive.name)
            .put("summary", archive.summary)
            .put("extra", archive.extra)
            .put("playtime", archive.playtime)
            .put("saveSize", archive.saveSize)
            .put("coverSize", archive.coverSize)
            .put("createdTime", archive.createdTime)
            .put("modifiedTime", archive.modifiedTime)
            .toString()
    }

    private fun parseLeaderboardScoreItems(scoresJson: String): List<SubmitScoresRequest.ScoreItem> {
        return try {
            // One element that is not an object makes `getJSONObject` throw, which discards the
            // entire array, not just that element.
            val array = JSONArray(scoresJson)
            buildList {
                for (index in 0 until array.length()) {
                    val item = array.getJSONObject(index)
                    val leaderboardId = item.optString("leaderboardId")
                    if (leaderboardId.isNotBlank()) {
                        // A missing or non-numeric score becomes 0 through `optLong`. For example,
                        // `[{"leaderboardId":"a","score":10},{"score":5}]` yields one item: ("a",
                        // 10).
                        add(SubmitScoresRequest.ScoreItem(leaderboardId, item.optLong("score")))
                    }
                }
            }
        } catch (exception: Exception) {
            Log.w(TAG, "Invalid leaderboard score array", exception)
            emptyList()
        }
    }

    private fun parseLeaderboardCollection(value: String): LeaderboardCollection {
        // The comparison ignores case, so "Friends" and "FRIENDS" both select `FRIENDS`. Any other
        // value, including "" or a misspelling, selects `PUBLIC`.
        return if (value.equals("friends", ignoreCase = true)) {
            LeaderboardCollection.FRIENDS
        } else {
            LeaderboardCollection.PUBLIC
        }
    }

    private fun submitScoresToJson(data: SubmitScoresResponse): String {
        val items = JSONArray()
        // Android's `JSONObject.put` removes the key when handed a null object. A null score
        // therefore produces `"score":{}`, and null ids or tokens are omitted rather than written
        // as JSON null.
        data.items.forEach { item ->
            val score = item.score
            items.put(
                JSONObject()
                    .put("leaderboardId", item.leaderboardId)
                    .put("openId", item.openId)
                    .put("unionId", item.unionId)
                    .put("periodToken", item.periodToken)
                    .put(
                        "score",
                        JSONObject()
                            .put("newBest", score?.newBest)
                            .put("rawScore", score?.rawScore)
                            .put("scoreDisplay", score?.scoreDisplay)
                    )
            )
        }
        // The items array is wrapped in an object so that the emitted JSON always has a top-level
        // "items" key, even when the array is empty.
        return JSONObject().put("items", items).toString()
    }

    private fun leaderboardScoresToJson(data: LeaderboardScoresResponse): String {
        val scores = JSONArray()
        // `nextPage` is omitted from the output when the SDK returns null, so Godot code should
        // treat a missing key as "no further page".
        data.scores.forEach { scores.put(scoreToJson(it)) }
        return JSONObject()
            .put("leaderboard", leaderboardToJson(data.leaderboard))
            .put("scores", scores)
            .put("nextPage", data.nextPage)
            .toString()
    }

    private fun userScoreToJson(data: UserScoreResponse): String {
        return JSONObject()
            .put("currentUserScore", scoreToJson(data.currentUserScore))
            .put("leaderboard", leaderboardToJson(data.leaderboard))
            .toString()
    }

    /**
     * A null leaderboard becomes "{}" rather than being omitted, so the "leaderboard" key is
     * always present in the emitted JSON.
     */
    private fun leaderboardToJson(leaderboard: Leaderboard?): JSONObject {
        if (leaderboard == null) return JSONObject()

        val periods = JSONArray()
        leaderboard.availablePeriods.forEach { period ->
            periods.put(
                JSONObject()
                    .put("display", period.display)
                    .put("periodToken", period.periodToken)
            )
        }

        // A null period is omitted by `put`. The nested score comes from `scoreToJson`, which
        // turns a missing score into "{}".
        return JSONObject()
            .put("id", leaderboard.id)
            .put("name", leaderboard.name)
            .put("availablePeriods", periods)
            .put(
                "period",
                leaderboard.period?.let {
                    JSONObject()
                        .put("display", it.display)
                        .put("periodToken", it.periodToken)
                }
            )
            .put("score", scoreToJson(leaderboard.score))
    }

    /**
     * A null score yields an empty object, so callers can nest the result without null checks.
     */
    private fun scoreToJson(score: Score?): JSONObject {
        if (score == null) return JSONObject()

        return JSONObject()
            .put("rank", score.rank)
            .put("rankDisplay", score.rankDisplay)
            .put("score", score.score)
            .put("scoreDisplay", score.scoreDisplay)
            .put("scoreSubmittedTime", score.scoreSubmittedTime)
            .put(
                "user",
                score.user?.let {
                    // The SDK fields `openid` and `unionid` are renamed to camelCase keys here. A
                    // null user drops the "user" key entirely.
                    JSONObject()
                        .put("avatar", it.avatar)
                        .put("name", it.name)
                        .put("openId", it.openid)
                        .put("unionId", it.unionid)
                }
            )
    }
}
