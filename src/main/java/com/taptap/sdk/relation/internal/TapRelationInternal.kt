/*
 * Central singleton for the relation/messenger feature. It opens the messenger screens with the
 * layout that matches the current orientation. It runs the setup that follows login, and keeps the
 * listener lists that UI and game code subscribe to. It also parses and delivers invite deep
 * links. prepare wires startup work and the login listener, and doOnLoggedIn reloads per-user
 * state. onInit marks the module ready, flushes any queued invite, and starts the background
 * cleanup loops. checkLogin gates most public entry points and reports a code to relation
 * callbacks when it fails.
 */
package com.taptap.sdk.relation.internal

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.taptap.sdk.bifrost.internal.IMManager
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.logError
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.profile.androidx.TapTapProfile
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.TapTapRelationCallback
import com.taptap.sdk.relation.TapTapRelationInviteCallback
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.appendSessionPlaceholder
import com.taptap.sdk.relation.internal.extensions.runAsync
import com.taptap.sdk.relation.internal.model.EmojiGroup
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.MessengerToken
import com.taptap.sdk.relation.internal.model.SdkUserInfo
import com.taptap.sdk.relation.internal.poller.ActivityStatusPoller
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessengerActivity
import com.taptap.sdk.relation.internal.ui.landscape.MessengerDialogActivity
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessengerActivity
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal object TapRelationInternal {

    /**
     * IO dispatcher plus SupervisorJob, so one failing child loop launched in onInit does not
     * cancel the others sharing this scope.
     */
    internal var realtimeMessageScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Both services are resolved on first use rather than at object creation.
     */
    private val initializerService by lazy { ServiceManagerComponent.getService<InitializerService>() }

    private val loginService by lazy { ServiceManagerComponent.getService<LoginService>() }

    var region: RegionType = RegionType.CN
    /**
     * Holds the last token passed to onFetchImToken; it is an empty default until doOnLoggedIn's
     * token fetch succeeds.
     */
    var imToken = MessengerToken()
    /**
     * The four goTap values are refilled by doOnLoggedIn from the initializer service and stay
     * empty when that service returns null.
     */
    var goTapUrl: String = ""
    var goTapUri: String = ""
    var goTapAddFriendUri: String = ""
    var goTapNotificationUri: String = ""
    var currentChattingFriend = FriendsListItem()
    /**
     * Assumed enabled until getNotificationSetting reports otherwise in doOnLoggedIn.
     */
    var isNotificationEnable = true
    var currentUser = SdkUserInfo()

    // config
    var clientId: String = ""
    var tapAppId: String = ""
    /**
     * Set by startMessenger each time it opens the messenger, either from the caller's anchor or
     * from the fallback rule there.
     */
    var anchorFriendId: String = ""
    /**
     * Used only as startMessenger's fallback anchor in landscape when no anchor is passed.
     */
    var lastChatFriendId: String = ""
    /**
     * Single slot: a newer invite from openUrl replaces one that has not yet been delivered. It is
     * cleared when dispatched or when its scheme fails validation.
     */
    private var pendingInvitePayload: RelationInvitePayload? = null

    // callbacks
    private val keyboardChangeCallbacks: MutableList<KeyboardChangeCallback> = mutableListOf()
    /**
     * Internal rather than private, so code outside this object reads it directly instead of going
     * through register/unregister.
     */
    internal val realtimeMessageCallbacks: MutableList<RealtimeMessageCallback> = mutableListOf()
    private val messageSendStateCallbacks: MutableList<MessageSendStateCallback> = mutableListOf()
    private val relationCallbacks: MutableList<TapTapRelationCallback> = mutableListOf()
    /**
     * Kept separate from relationCallbacks; registering here also flushes a queued invite.
     */
    private val relationInviteCallbacks: MutableList<TapTapRelationInviteCallback> = mutableListOf()

    // poller
    private val activityStatusPoller by lazy {
        // Started in prepare and retuned by fetchActivityStatus when the server interval changes.
        ActivityStatusPoller()
    }
    /**
     * Default 5 * 60 * 1000 = 300000 ms, overwritten in prepare by the initializer's configured
     * value.
     */
    var activityLoopInterval = 5L * 60 * 1000 // ms

    const val KEY_OPEN_ID: String = "KEY_OPEN_ID"
    const val KEY_TEAM_ID: String = "KEY_TEAM_ID"
    const val KEY_UNION_ID: String = "KEY_UNION_ID"
    /**
     * Intent extra whose value is one of the PAGE_* constants and selects the first screen the
     * messenger activity shows.
     */
    const val KEY_TARGET_PAGE: String = "KEY_TARGET_PAGE"
    const val PAGE_FRIENDS_LIST = 1
    const val PAGE_INVITE_LIST = 2
    const val PAGE_USER_PROFILE = 3
    const val PAGE_APPLY_LIST = 4
    /**
     * Set only by onInit. Until then, invite payloads are queued but never validated or
     * dispatched.
     */
    private var didInit = false

    /**
     * Refreshes the friends list before launching, then opens the landscape or portrait messenger
     * with a slide animation. Tracking records start, then fail when not logged in, otherwise
     * success.
     */
    fun startMessenger(anchor: String = "") {
        val sessionId = generateSessionId()
        RelationTracker.trackStart("startMessenger", sessionId)
        if (!checkLogin()) {
            RelationTracker.trackFail("startMessenger", sessionId, msg = "not login")
            return
        }
        MessengerDataStore.fetchFriendsList(isRefresh = true)
        val context = TapTapKit.context
        // An explicit anchor always wins. With an empty anchor, landscape reopens lastChatFriendId
        // and portrait uses no anchor.
        anchorFriendId = anchor.ifEmpty {
            if (isLandscape()) {
                lastChatFriendId
            } else {
                ""
            }
        }
        if (isLandscape()) {
            val animationBundle = ActivityOptions.makeCustomAnimation(
                context,
                R.anim.anim_landscape_slide_enter,
                R.anim.anim_landscape_slide_exit
            ).toBundle()
            val intent = Intent(context, LandscapeMessengerActivity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
            // Android.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent, animationBundle)
        } else {
            val animationBundle = ActivityOptions.makeCustomAnimation(
                context,
                R.anim.anim_portrait_slide_enter_bottom_top,
                R.anim.anim_portrait_slide_exit_top_bottom
            ).toBundle()
            val intent = Intent(context, PortraitMessengerActivity::class.java)
            intent.putExtra(KEY_TARGET_PAGE, PAGE_FRIENDS_LIST)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent, animationBundle)
        }
        RelationTracker.trackSuccess("startMessenger", sessionId)
    }

    /**
     * Opens the invite list: in landscape as the dialog activity without a custom animation, in
     * portrait as the full messenger sliding up from the bottom.
     */
    fun inviteGame() {
        val sessionId = generateSessionId()
        RelationTracker.trackStart("inviteGame", sessionId)
        if (!checkLogin()) {
            RelationTracker.trackFail("inviteGame", sessionId, msg = "not login")
            return
        }
        val context = TapTapKit.context
        if (isLandscape()) {
            val intent = Intent(context, MessengerDialogActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle()
            bundle.putInt(KEY_TARGET_PAGE, PAGE_INVITE_LIST)
            intent.putExtras(bundle)
            context.startActivity(intent)
        } else {
            val animationBundle = ActivityOptions.makeCustomAnimation(
                context,
                R.anim.anim_portrait_slide_enter_bottom_top,
                R.anim.anim_portrait_slide_exit_top_bottom
            ).toBundle()
            val intent = Intent(context, PortraitMessengerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle()
            bundle.putInt(KEY_TARGET_PAGE, PAGE_INVITE_LIST)
            intent.putExtras(bundle)
            context.startActivity(intent, animationBundle)
        }
        RelationTracker.trackSuccess("inviteGame", sessionId)
    }

    /**
     * Same flow as inviteGame, but also passes teamId under KEY_TEAM_ID so the invite list can
     * target that team.
     */
    fun inviteTeam(teamId: String) {
        val sessionId = generateSessionId()
        RelationTracker.trackStart("inviteTeam", sessionId)
        if (!checkLogin()) {
            RelationTracker.trackFail("inviteTeam", sessionId, msg = "not login")
            return
        }
        val context = TapTapKit.context
        if (isLandscape()) {
            val intent = Intent(context, MessengerDialogActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle()
            bundle.putInt(KEY_TARGET_PAGE, PAGE_INVITE_LIST)
            bundle.putString(KEY_TEAM_ID, teamId)
            intent.putExtras(bundle)
            context.startActivity(intent)
        } else {
            val animationBundle = ActivityOptions.makeCustomAnimation(
                context,
                R.anim.anim_portrait_slide_enter_bottom_top,
                R.anim.anim_portrait_slide_exit_top_bottom
            ).toBundle()
            val intent = Intent(context, PortraitMessengerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle()
            bundle.putInt(KEY_TARGET_PAGE, PAGE_INVITE_LIST)
            bundle.putString(KEY_TEAM_ID, teamId)
            intent.putExtras(bundle)
            context.startActivity(intent, animationBundle)
        }
        RelationTracker.trackSuccess("inviteTeam", sessionId)
    }

    /**
     * Marks items read before opening the apply list. Unlike the other screen openers it performs
     * no login check and records no tracking events.
     */
    fun openApplyList() {
        RelationApi.markAsRead()
        if (isLandscape()) {
            val context = TapTapKit.context
            val intent = Intent(
                TapTapKit.context,
                MessengerDialogActivity::class.java
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle()
            bundle.putInt(KEY_TARGET_PAGE, PAGE_APPLY_LIST)
            intent.putExtras(bundle)
            context.startActivity(intent)
        } else {
            val animationBundle = ActivityOptions.makeCustomAnimation(
                TapTapKit.context,
                R.anim.anim_portrait_slide_enter_bottom_top,
                R.anim.anim_portrait_slide_exit_top_bottom
            ).toBundle()
            val context = TapTapKit.context
            val intent = Intent(
                TapTapKit.context,
                PortraitMessengerActivity::class.java
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle()
            bundle.putInt(KEY_TARGET_PAGE, PAGE_APPLY_LIST)
            intent.putExtras(bundle)
            context.startActivity(intent, animationBundle)
        }
    }

    /**
     * Delegates to the profile module after the login check; the IDs are passed through unchanged.
     */
    fun showTapUserProfile(openId: String, unionId: String) {
        val sessionId = generateSessionId()
        RelationTracker.trackStart("showTapUserProfile", sessionId)
        if (!checkLogin()) {
            RelationTracker.trackFail("showTapUserProfile", sessionId, msg = "not login")
            return
        }
        TapTapProfile.showProfile(openId, unionId)
        RelationTracker.trackSuccess("showTapUserProfile", sessionId)
    }

    /**
     * Loads every emoji image of every group as a bitmap through Glide and stores each one in the
     * emoji bitmap map under its item id. Images that fail to load get no entry, so callers must
     * handle a missing key.
     */
    internal fun preloadEmoji(result: EmojiGroup): Job {
        return runAsync {
            // emoji
            val context = TapTapKit.context
            result.list.forEach {
                it.emoji.forEach { item ->
                    Glide.with(context).asBitmap().load(item.image.url)
                        .into(object : CustomTarget<Bitmap>() {
                            // Nothing is removed from bitmapMap when Glide clears the target, so a
                            // stored bitmap stays referenced by the map.
                            override fun onLoadCleared(placeholder: Drawable?) {
                                // no-op
                            }

                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                MessengerDataStore.emojiConfig.bitmapMap[item.id] = resource
                            }
                        })
                }
            }
        }
    }

    /**
     * Each keyboard notifier copies the list under its lock and iterates the copy outside it, so a
     * callback may unregister itself during dispatch. An exception from any callback is logged and
     * skips the callbacks after it.
     */
    fun notifyKeyboardShow() {
        try {
            logInfo("Keyboard shown")
            val callbacks = synchronized(keyboardChangeCallbacks) {
                keyboardChangeCallbacks.toList()
            }
            callbacks.forEach { it.onKeyboardShow() }
        } catch (e: Exception) {
            logError("Error notifying keyboard show", e)
        }
    }

    fun notifyKeyboardHidden() {
        try {
            logInfo("Keyboard hidden")
            val callbacks = synchronized(keyboardChangeCallbacks) {
                keyboardChangeCallbacks.toList()
            }
            callbacks.forEach { it.onKeyboardHidden() }
        } catch (e: Exception) {
            logError("Error notifying keyboard hidden", e)
        }
    }

    /**
     * Forwards both heights unchanged to every registered keyboard listener.
     */
    fun notifyKeyboardHeightChange(totalBottomHeight: Int, keyboardHeight: Int) {
        try {
            val callbacks = synchronized(keyboardChangeCallbacks) {
                keyboardChangeCallbacks.toList()
            }
            callbacks.forEach {
                it.onKeyboardHeightChanged(
                    totalBottomHeight,
                    keyboardHeight
                )
            }
        } catch (e: Exception) {
            logError("Error notifying keyboard height change", e)
        }
    }

    /**
     * Iterates a snapshot of the list. There is no catch here, so an exception thrown by a
     * callback reaches the caller and skips the remaining callbacks.
     */
    fun notifyMessageSendResult(
        isSuccess: Boolean,
        message: MessageItem,
        messageSendState: Int
    ) {
        messageSendStateCallbacks.toList().forEach {
            it.onSendMessageResult(
                isSuccess,
                message,
                messageSendState
            )
        }
    }

    /**
     * The contains check makes registration idempotent; registering the same instance twice still
     * yields one notification per event.
     */
    fun registerKeyboardChangeCallback(callback: KeyboardChangeCallback) {
        if (!keyboardChangeCallbacks.contains(callback)) {
            keyboardChangeCallbacks.add(callback)
        }
    }

    /**
     * Removing an unregistered callback is a no-op.
     */
    fun unregisterKeyboardChangeCallback(callback: KeyboardChangeCallback) {
        keyboardChangeCallbacks.remove(callback)
    }

    fun registerRealtimeMessageCallback(callback: RealtimeMessageCallback) {
        if (!realtimeMessageCallbacks.contains(callback)) {
            realtimeMessageCallbacks.add(callback)
        }
    }

    fun unregisterRealtimeMessageCallback(callback: RealtimeMessageCallback) {
        realtimeMessageCallbacks.remove(callback)
    }

    fun registerMessageStateCallback(callback: MessageSendStateCallback) {
        if (!messageSendStateCallbacks.contains(callback)) {
            messageSendStateCallbacks.add(callback)
        }
    }

    fun unregisterMessageStateCallback(callback: MessageSendStateCallback) {
        messageSendStateCallbacks.remove(callback)
    }

    /**
     * Stores the token before connecting so other code sees the token the connection used. The
     * connection is built from the token's serviceName, url and token fields.
     */
    fun onFetchImToken(token: MessengerToken) {
        logInfo("fetch messenger token success: token=$token")
        imToken = token
        IMManager.getInstance()
            .connect(token.serviceName, token.url, token.token)
    }

    /**
     * Startup sequence. It initializes the messenger SDK first, runs the logged-in setup only if a
     * session already exists, and loads the loop interval before starting the poller. It then
     * subscribes to login changes so later logins and logouts are handled, and preloads emoji from
     * the server and recent emoji from local storage.
     */
    fun prepare() {
        val sessionId = generateSessionId()
        RelationTracker.trackStart("prepare", sessionId)
        // Runs before any login-dependent work below.
        MessengerSDK.initialize(TapTapKit.context)
        if (checkLogin()) {
            doOnLoggedIn()
        }
        activityLoopInterval = initializerService.getRelationActivityLoopInterval()
        activityStatusPoller.start()
        // From here on, status 200001 reruns doOnLoggedIn and 200004 clears data and disconnects.
        loginService.registerTapLoginCallback(loginCallback)
        RelationApi.fetchEmojiList(object : TapTapCallback<EmojiGroup> {
            override fun onSuccess(result: EmojiGroup) {
                preloadEmoji(result)
            }
        })
        // Local recent-emoji history is loaded whether or not the server emoji fetch succeeds.
        MessengerDataStore.getRecentUsedEmojiFromLocal()
        RelationTracker.trackSuccess("prepare", sessionId)
    }

    /**
     * Per-user setup, rerun on every login. It wipes cached data, refetches friends, the messenger
     * token (which connects IM), the SDK user, the notification setting and the unread count, and
     * rebuilds the goTap links.
     */
    fun doOnLoggedIn() {
        // Clearing first keeps a previous account's data from mixing with the new user's.
        MessengerDataStore.clear()
        MessengerDataStore.fetchFriendsList()
        RelationApi.fetchMessengerToken(object : TapTapCallback<MessengerToken> {
            override fun onSuccess(result: MessengerToken) {
                onFetchImToken(result)
            }
        })
        RelationApi.getSdkUser()
        // The uri and browser variants are fetched under different keys. The browser one gets
        // appendSessionPlaceholder(true) below, the others the default form.
        goTapUri = initializerService.getRelationUrl("uri") ?: ""
        goTapUrl = initializerService.getRelationUrl("browser") ?: ""
        goTapAddFriendUri = initializerService.getRelationAddFriendUrl() ?: ""
        goTapNotificationUri = initializerService.getRelationNotificationUrl() ?: ""
        tapAppId = initializerService.getAppId()?.toString() ?: ""
        // Placeholders are appended only to non-empty links, so an unconfigured link stays empty
        // rather than becoming a bare placeholder.
        if (goTapUri.isNotEmpty()) {
            goTapUri = goTapUri.appendSessionPlaceholder()
        }
        if (goTapUrl.isNotEmpty()) {
            goTapUrl = goTapUrl.appendSessionPlaceholder(true)
        }
        if (goTapAddFriendUri.isNotEmpty()) {
            goTapAddFriendUri = goTapAddFriendUri.appendSessionPlaceholder()
        }
        if (goTapNotificationUri.isNotEmpty()) {
            goTapNotificationUri = goTapNotificationUri.appendSessionPlaceholder()
        }
        // Only success updates isNotificationEnable; otherwise it keeps its previous value.
        RelationApi.getNotificationSetting(object : TapTapCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                isNotificationEnable = result
            }
        })
        // The success handler is empty; the call is made for its side effects inside RelationApi.
        RelationApi.fetchUnreadCount(object : TapTapCallback<Unit> {
            override fun onSuccess(result: Unit) {}
        })
    }

    /**
     * Marks the module ready, delivers any invite queued before init, and launches three endless
     * loops on realtimeMessageScope. They flush tracking every 30 s, prune the message cache and
     * empty drafts every 5 min, and prune executingSet every hour. Each loop stops only when the
     * scope is cancelled, and every call launches three more.
     */
    fun onInit() {
        didInit = true
        // Must follow didInit = true, since flushing returns immediately while didInit is false.
        flushPendingInvitePayloadsIfNeeded()
        // Tracking flush every 30 * 1000 = 30000 ms.
        realtimeMessageScope.launch {
            while (isActive) {
                TrackEndpoint.tracker.flush()
                delay(30 * 1000)
            }
        }

        // Cache pruning every 5 * 60 * 1000 = 300000 ms, starting with expired messages.
        realtimeMessageScope.launch {
            while (isActive) {
                MessengerDataStore.removeMessageAtExpiredTime()
                val list = MessageDataStore.getMessageCache()
                list.forEach { entries ->
                    entries.forEach {
                        // Each conversation's list is copied, filtered, and written back with
                        // setValue on the entry, so only messages that MediaSendManager reports as
                        // still executing remain. For example, messages a (executing) and b (not)
                        // leave [a].
                        val result = it.value.toMutableList()
                        val removeList = mutableListOf<MessageItem>()
                        result.forEach { item ->
                            if (!MediaSendManager.checkIsExecuting(item.messageId)) {
                                removeList.add(item)
                            }
                        }
                        if (removeList.isNotEmpty()) {
                            logInfo("removeExpiredCacheMessageLists: numbers=${removeList.size} conversationId=${it.key}, messageIds=${removeList.map { message -> message.messageId }}")
                        }
                        result.removeAll(removeList)
                        it.setValue(result.toList())
                    }
                }
                // Writes the filtered structure back as a new list so the store receives the
                // pruned entries.
                MessageDataStore.setMessageCache(list.toList())
                val cachedDraft = MessengerDataStore.getCachedDraftMessage()
                // A draft is dropped only when its conversation is present in localMessageCache
                // with an empty list; a conversation missing from the map yields null and keeps
                // its draft.
                cachedDraft.forEach { draft ->
                    if (MessengerDataStore.localMessageCache[draft.first]?.isEmpty() == true) {
                        logInfo("removeEmptyDraft clear conversation draft conversationId=${draft.first}")
                        MessengerDataStore.clearDraftByConversationId(draft.first)
                    }
                }
                delay(5 * 60 * 1000)
            }
        }

        // Hourly (60 * 60 * 1000 = 3600000 ms) cleanup of executingSet against the cached
        // messages.
        realtimeMessageScope.launch {
            while (isActive) {
                // Maps each conversation id to the ids of its messages still executing.
                val localCache = hashMapOf<String, MutableList<String>>()
                MessageDataStore.messageCache.forEach { entries ->
                    entries.forEach { entry ->
                        localCache[entry.key] =
                            entry.value.filter { MediaSendManager.checkIsExecuting(it.messageId) }
                                .map {
                                    it.messageId
                                }
                                .toMutableList()
                    }
                }
                // Removes ids that appear in no conversation's executing list. For example,
                // executingSet {m1, m2} with only m1 still executing in the cache becomes {m1}.
                MessageDataStore.executingSet.removeAll { id -> localCache.values.none { id in it } }
                delay(60 * 60 * 1000)
            }
        }
    }

    /**
     * Called by the poller. It first retunes the poller when the server interval is positive and
     * differs from activityLoopInterval, for example 300000 versus 60000 leads to update(60000),
     * while 0 leaves it alone. It then clears cached statuses before requesting fresh ones.
     */
    internal fun fetchActivityStatus() {
        if (initializerService.getRelationActivityLoopInterval() > 0 &&
            activityLoopInterval != initializerService.getRelationActivityLoopInterval()
        ) {
            activityStatusPoller.update(initializerService.getRelationActivityLoopInterval())
        }
        // Clearing before the request means statuses are absent, not stale, until
        // multiGetActivityStatus fills them in.
        MessengerDataStore.clearActivityStatus()
        RelationApi.multiGetActivityStatus(callback = object : TapTapCallback<Unit> {
            override fun onSuccess(result: Unit) {}
        })
    }

    /**
     * All three relation notifiers dispatch over a snapshot copy, so listeners may unregister
     * while being notified.
     */
    fun notifyMessengerCodeResult(code: Int) {
        relationCallbacks.toList().forEach { it.onMessengerCodeResult(code) }
    }

    /**
     * Passes the fixed code 400002 together with the count.
     */
    fun notifyNewFansCountChanged(count: Int) {
        relationCallbacks.toList().forEach {
            it.onNewFansCountChanged(
                400002,
                count
            )
        }
    }

    /**
     * Passes the fixed code 400004 together with the count.
     */
    fun notifyNewMessageCountChanged(count: Int) {
        relationCallbacks.toList().forEach {
            it.onUnreadMessageCountChanged(
                400004,
                count
            )
        }
    }

    /**
     * Success is tracked before the duplicate check, so re-registering an existing callback is
     * still recorded as success.
     */
    fun registerRelationCallback(callback: TapTapRelationCallback) {
        val sessionId = generateSessionId()
        RelationTracker.trackStart("registerRelationCallback", sessionId)
        RelationTracker.trackSuccess("registerRelationCallback", sessionId)
        // Duplicates are ignored silently.
        if (!relationCallbacks.contains(callback)) {
            relationCallbacks.add(callback)
        }
    }

    fun unregisterRelationCallback(callback: TapTapRelationCallback) {
        val sessionId = generateSessionId()
        RelationTracker.trackStart("unregisterRelationCallback", sessionId)
        RelationTracker.trackSuccess("unregisterRelationCallback", sessionId)
        relationCallbacks.remove(callback)
    }

    /**
     * A duplicate registration is tracked as a failure instead of being ignored silently as in
     * registerRelationCallback.
     */
    fun registerRelationInviteCallback(callback: TapTapRelationInviteCallback) {
        val sessionId = generateSessionId()
        RelationTracker.trackStart("registerRelationInviteCallback", sessionId)
        if (!relationInviteCallbacks.contains(callback)) {
            relationInviteCallbacks.add(callback)
            // A newly added listener immediately receives an invite that arrived before any
            // listener existed, provided onInit has already run.
            flushPendingInvitePayloadsIfNeeded()
            RelationTracker.trackSuccess("registerRelationInviteCallback", sessionId)
        } else {
            // The already-registered path does not flush, so a queued invite waits for another
            // trigger.
            RelationTracker.trackFail(
                "registerRelationInviteCallback",
                sessionId,
                msg = "callback has already registered"
            )
        }
    }

    /**
     * Tracked as success whether or not the callback was registered.
     */
    fun unregisterRelationInviteCallback(callback: TapTapRelationInviteCallback) {
        val sessionId = generateSessionId()
        RelationTracker.trackStart("unregisterRelationInviteCallback", sessionId)
        relationInviteCallbacks.remove(callback)
        RelationTracker.trackSuccess("unregisterRelationInviteCallback", sessionId)
    }

    /**
     * Returns true when the link parses as an invite and is accepted, even though delivery may be
     * deferred. Returns false for unparseable links, and, once initialized, for links whose scheme
     * does not match this client.
     */
    fun openUrl(uri: Uri?): Boolean {
        val payload = parseInvitePayload(uri) ?: return false
        // Before onInit the scheme check is deferred to flushPendingInvitePayloadsIfNeeded, which
        // rejects a mismatched scheme once didInit is true.
        if (didInit && !isValidInviteScheme(payload.scheme)) return false
        // Overwrites any earlier undelivered invite.
        pendingInvitePayload = payload
        flushPendingInvitePayloadsIfNeeded()
        return true
    }

    /**
     * Delivers the queued invite only when initialized, when its scheme matches the client, and
     * when at least one invite listener exists. Without a listener the payload stays queued for
     * the next registration.
     */
    private fun flushPendingInvitePayloadsIfNeeded() {
        if (!didInit) return
        val payload = pendingInvitePayload ?: return
        // A payload with a mismatched scheme is discarded rather than kept, so later listeners
        // never see it.
        if (!isValidInviteScheme(payload.scheme)) {
            pendingInvitePayload = null
            return
        }

        if (relationInviteCallbacks.isEmpty()) return

        // Cleared before dispatch, so every current listener gets the invite once and later
        // triggers do not resend it.
        pendingInvitePayload = null
        // Team invites pass teamId as well; any other type goes to onGameInviteReceived.
        relationInviteCallbacks.toList().forEach { callback ->
            if (payload.type == "invite_team") {
                callback.onTeamInviteReceived(payload.openId, payload.unionId, payload.teamId)
            } else {
                callback.onGameInviteReceived(payload.openId, payload.unionId)
            }
        }
    }

    /**
     * Builds a payload from links of the form <scheme>://invite_game or invite_team with open_id,
     * union_id and team_id query parameters. It returns null when a rule fails and keeps the
     * scheme in its original case for later validation.
     */
    private fun parseInvitePayload(uri: Uri?): RelationInvitePayload? {
        val scheme = uri?.scheme ?: return null
        val normalizedScheme = scheme.lowercase()
        // Only a prefix check here; the exact tds + clientId match happens in isValidInviteScheme.
        if (!normalizedScheme.startsWith("tds")) return null

        // Host matching ignores case, and the type is stored in lowercase. Any other host rejects
        // the link.
        val type = when (uri.host?.lowercase()) {
            "invite_game" -> "invite_game"
            "invite_team" -> "invite_team"
            else -> return null
        }

        val openId = getQueryParameterPreservingPlus(uri, "open_id")
        val unionId = getQueryParameterPreservingPlus(uri, "union_id")
        val teamId = getQueryParameterPreservingPlus(uri, "team_id")
        // At least one of open_id or union_id must be non-empty; either one alone is enough.
        if (openId.isEmpty() && unionId.isEmpty()) return null
        // A team invite without team_id is rejected, while a game invite ignores team_id.
        if (type == "invite_team" && teamId.isEmpty()) return null
        return RelationInvitePayload(scheme, type, openId, unionId, teamId)
    }

    /**
     * Reads a query parameter from the raw query and percent-decodes it with Uri.decode, which
     * leaves '+' as '+' instead of turning it into a space. For example, open_id=a+b%2Bc yields
     * "a+b+c".
     */
    private fun getQueryParameterPreservingPlus(uri: Uri, key: String): String {
        val encodedQuery = uri.encodedQuery ?: return ""
        // The first pair whose decoded key matches wins, so with duplicate keys later values are
        // ignored.
        encodedQuery.split("&").forEach { pair ->
            val separatorIndex = pair.indexOf("=")
            val rawKey = if (separatorIndex >= 0) pair.substring(0, separatorIndex) else pair
            // A pair with no '=' is treated as a key with an empty value, so "open_id" alone
            // returns "".
            if (Uri.decode(rawKey) == key) {
                val rawValue = if (separatorIndex >= 0) pair.substring(separatorIndex + 1) else ""
                return Uri.decode(rawValue)
            }
        }
        // An absent query or key yields "" rather than null, which the emptiness checks in
        // parseInvitePayload rely on.
        return ""
    }

    /**
     * Case-insensitive exact match against "tds" followed by clientId. With clientId "Abc", a
     * scheme of "TDSABC" passes and "tdsab" fails.
     */
    private fun isValidInviteScheme(scheme: String?): Boolean {
        if (scheme == null) return false
        val normalizedScheme = scheme.lowercase()
        // An empty clientId rejects every scheme instead of matching a bare "tds".
        if (clientId.isEmpty()) return false
        val expectedScheme = "tds${clientId}".lowercase()
        return normalizedScheme == expectedScheme
    }

    /**
     * Treats the user as logged in when the current account's access token has a non-null,
     * non-empty kid.
     */
    fun checkLogin(): Boolean {
        if (!loginService.getCurrentTapAccount()?.accessToken?.kid.isNullOrEmpty()) {
            return true
        }
        // Every failed check also emits code 400001 to relation callbacks, so each guarded entry
        // point notifies listeners as well as returning.
        notifyMessengerCodeResult(400001)
        return false
    }

    /**
     * Returns -1 when not logged in, otherwise the current value held by the data store.
     */
    fun getNewFansCount(): Int {
        val sessionId = generateSessionId()
        RelationTracker.trackStart("getNewFansCount", sessionId)
        if (!checkLogin()) {
            RelationTracker.trackFail("getNewFansCount", sessionId, msg = "not login")
            // -1 marks the not-logged-in case, distinct from a real count of zero.
            return -1
        }
        RelationTracker.trackSuccess("getNewFansCount", sessionId)
        return MessengerDataStore.followCount.value
    }

    fun getUnreadMessageCount(): Int {
        val sessionId = generateSessionId()
        RelationTracker.trackStart("getUnreadMessageCount", sessionId)
        if (!checkLogin()) {
            RelationTracker.trackFail("getUnreadMessageCount", sessionId, msg = "not login")
            return -1
        }
        RelationTracker.trackSuccess("getUnreadMessageCount", sessionId)
        return MessengerDataStore.unreadMessageCount.value
    }

    /**
     * Disconnects IM, clears cached data, empties the keyboard, relation, realtime and send-state
     * listener lists, and detaches from login events. Invite listeners, the pending invite and the
     * loops started by onInit are left as they are.
     */
    fun destroy() {
        val sessionId = generateSessionId()
        RelationTracker.trackStart("destroy", sessionId)
        IMManager.getInstance().disconnect()
        MessengerDataStore.clear()
        keyboardChangeCallbacks.clear()
        relationCallbacks.clear()
        realtimeMessageCallbacks.clear()
        messageSendStateCallbacks.clear()
        // After this, login changes no longer trigger doOnLoggedIn until prepare registers the
        // callback again.
        loginService.unregisterTapLoginCallback(loginCallback)
        RelationTracker.trackSuccess("destroy", sessionId)
    }

    // ==================== Callbacks ====================

    private val loginCallback = object : TapTapLoginCallback {
        // Status 200001 reruns the per-user setup; 200004 wipes cached data and drops the IM
        // connection. Any other status is only logged.
        override fun onLoginStatusChange(status: Int) {
            logInfo("loginCallback: status=$status")
            when (status) {
                // 登录成功
                200001 -> {
                    // The IM connection is re-established through the token fetch inside
                    // doOnLoggedIn.
                    doOnLoggedIn()
                }

                // 登出
                200004 -> {
                    // Data is cleared before disconnecting; the goTap links and other fields set
                    // by doOnLoggedIn are not reset here.
                    MessengerDataStore.clear()
                    IMManager.getInstance().disconnect()
                }
            }
        }

    }
}
