/*
 * Builds each relation request under one base path and runs it on relationApiScope through
 * execute, which applies the SDK default parser and retry. call then switches to the main
 * dispatcher and runs an optional onResult, which writes into MessengerDataStore or
 * TapRelationInternal, before handing the value to the caller's callback. Failures are logged and,
 * when a callback was given, passed to it as a TapTapException. Two suspend functions return
 * Result directly for callers already in a coroutine.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.http.TapHttpRequest
import com.taptap.sdk.kit.internal.http.TapNetApi
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.toTapTapException
import com.taptap.sdk.relation.internal.model.AliasRequest
import com.taptap.sdk.relation.internal.model.ChatMessageList
import com.taptap.sdk.relation.internal.model.EmojiGroup
import com.taptap.sdk.relation.internal.model.FriendsApplyList
import com.taptap.sdk.relation.internal.model.FriendsList
import com.taptap.sdk.relation.internal.model.LoopFriendsActivityStatusList
import com.taptap.sdk.relation.internal.model.MarkAsReadRequest
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.model.MessengerToken
import com.taptap.sdk.relation.internal.model.QuickMessageList
import com.taptap.sdk.relation.internal.model.SdkAccountResponse
import com.taptap.sdk.relation.internal.model.SendMessageResult
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.internal.model.UserFollowRequest
import com.taptap.sdk.relation.internal.model.UserSettingResponse
import com.taptap.sdk.relation.internal.model.UserUnfollowRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.serializer

/**
 * The relation HTTP API. Results reach callbacks on the main thread; calls whose callers ignore
 * the result (unread counts, activity status, current user) update the store themselves.
 */
internal object RelationApi {

    private const val BASE = "/relation/v1"
    private val net = TapNetApi()

    // ==================== requests whose results the store keeps ====================

    fun fetchEmojiList(callback: TapTapCallback<EmojiGroup>) =
        call(net.get("$BASE/emoji"), decoder<EmojiGroup>(), callback) { MessengerDataStore.emojiConfig.group = it }

    /**
     * No store write: the token goes only to the callback. For an invalid-token message,
     * MessengerSDK's callback is TapRelationInternal.onFetchImToken.
     */
    fun fetchMessengerToken(callback: TapTapCallback<MessengerToken>) =
        call(net.get("$BASE/im-token"), decoder<MessengerToken>(), callback)

    /**
     * Passes no callback, so success only replaces TapRelationInternal.currentUser and failure is
     * only logged.
     */
    fun getSdkUser() =
        call(net.get("$BASE/me"), decoder<SdkAccountResponse>(), null) { TapRelationInternal.currentUser = it.user }

    /**
     * Decodes the whole settings response but hands the callback only its bannerNotice value.
     */
    fun getNotificationSetting(callback: TapTapCallback<Boolean>) =
        call(net.get("$BASE/notification-setting"), { decoder<UserSettingResponse>()(it).bannerNotice }, callback)

    /**
     * Sends an object with banner_notice set to enable, and ignores the response body by decoding
     * it to Unit.
     */
    fun setNotificationSetting(enable: Boolean, callback: TapTapCallback<Unit>? = null) =
        call(net.post("$BASE/notification-setting").jsonBody(buildJsonObject { put("banner_notice", enable) }), { }, callback) {
            // The local flag changes only after the server accepts, so a failed request leaves it
            // as it was.
            TapRelationInternal.isNotificationEnable = enable
        }

    /**
     * Loads both counts. With [notify], changed counts reach the relation callbacks.
     */
    fun fetchUnreadCount(callback: TapTapCallback<Unit>? = null, notify: Boolean = false) =
        call(net.get("$BASE/unread-count"), { it.jsonObject }, null) { counts ->
            val messages = counts["unread_message_count"]?.jsonPrimitive?.int ?: 0
            // A key missing from the response reads as 0.
            val fans = counts["new_fans_count"]?.jsonPrimitive?.int ?: 0
            // Changes are measured before overwriting, so notify reports only counts that moved.
            // For example, with 3 messages and 2 fans stored and 3 and 0 returned, only the fans
            // callback fires, with 0.
            val messagesChanged = MessengerDataStore.unreadMessageCount.value != messages
            val fansChanged = MessengerDataStore.followCount.value != fans
            MessengerDataStore.unreadMessageCount.value = messages
            MessengerDataStore.followCount.value = fans
            if (notify && messagesChanged) TapRelationInternal.notifyNewMessageCountChanged(messages)
            if (notify && fansChanged) TapRelationInternal.notifyNewFansCountChanged(fans)
            callback?.onSuccess(Unit)
        }

    fun multiGetActivityStatus(
        sdkUserIds: List<String> = MessengerDataStore.cachedFriendsList.map { it.user.sdkUserId },
        callback: TapTapCallback<Unit>,
    ): Job? {
        // No ids (for example, an empty cached friends list) means no request, a null Job and no
        // callback.
        if (sdkUserIds.isEmpty()) return null
        // Ids go as one comma-separated query value; for example, a and b become a,b.
        val request = net.get("$BASE/activity-status").addQuery("sdk_user_ids", sdkUserIds.joinToString(","))
        return call(request, decoder<LoopFriendsActivityStatusList>(), null) {
            // Each status is copied with its list item's sdkUserId before the store takes the
            // whole batch.
            MessengerDataStore.updateActivityStatus(it.list.map { item -> item.activityStatus.copy(sdkUserId = item.sdkUserId) })
            callback.onSuccess(Unit)
        }
    }

    /** Clears the new-fans mark on the server and the count here. */
    fun markAsRead() =
        call(net.post("$BASE/mark-as-read").jsonBody(encode(MarkAsReadRequest("fans"))), { }, null) {
            // Resets and notifies unconditionally, even when the count was already 0.
            MessengerDataStore.followCount.value = 0
            TapRelationInternal.notifyNewFansCountChanged(0)
        }

    fun clearUnread(friendSdkUserId: String): Job? {
        // An empty friend id sends nothing and returns null.
        if (friendSdkUserId.isEmpty()) return null
        return call(net.post("$BASE/messages/clear-unread").jsonBody(userBody(friendSdkUserId)), { }, null) {
            MessengerDataStore.updateFriend(friendSdkUserId) { it.messageInboxInfo.unreadCount = 0 }
            // The friend's badge is zeroed locally, but the overall total comes from the server,
            // with notify on so callers hear of the change.
            fetchUnreadCount(notify = true)
        }
    }

    // ==================== requests answered through callbacks ====================

    suspend fun fetchFriendsList(nextPage: String): Result<FriendsList> =
        execute(net.get("$BASE/friends").addQuery("next_page", nextPage), decoder())

    fun deleteMessage(friendSdkUserId: String, messageIds: List<String>, callback: TapTapCallback<Unit>) {
        // The body is sdk_user_id plus a message_ids array; an empty list still sends an empty
        // array.
        val body = userBody(friendSdkUserId) { putJsonArray("message_ids") { messageIds.forEach { add(it) } } }
        call(net.post("$BASE/messages/delete").jsonBody(body), { }, callback)
    }

    fun setAlias(sdkUserId: String, alias: String, callback: TapTapCallback<Unit>) =
        call(net.post("$BASE/alias").jsonBody(encode(AliasRequest(alias, sdkUserId))), { }, callback) {
            MessengerDataStore.updateFriend(sdkUserId) { it.user.alias = alias }
            MessengerDataStore.setAlias.tryEmit(alias)
        }

    /**
     * prevPage is passed through as the paging cursor, and the page goes only to the callback.
     */
    fun fetchChatMessageList(friendSdkUserId: String, prevPage: String, callback: TapTapCallback<ChatMessageList>) =
        call(
            net.get("$BASE/messages").addQuery("sdk_user_id", friendSdkUserId).addQuery("prev_page", prevPage),
            decoder<ChatMessageList>(), callback
        )

    fun sendMessage(friendSdkUserId: String, sendMessageId: String, text: String, callback: TapTapCallback<SendMessageResult>) {
        // sendMessageId is the local id, and the body nests the text under contents.
        val body = userBody(friendSdkUserId) {
            put("send_message_id", sendMessageId)
            putJsonObject("contents") { put("text", text) }
        }
        call(net.post("$BASE/messages/send").jsonBody(body), decoder<SendMessageResult>(), callback)
    }

    fun sendSharingMessage(
        sdkUserIds: List<String>,
        text: String?,
        sendMessageId: String,
        req: MessageSharingReq,
        callback: TapTapCallback<SendSharingMessageResult>,
    ) {
        // The body carries the recipients, the local id, the text only when it is non-null, and
        // then every top-level field of the encoded req. A req field named like an earlier key
        // replaces it.
        val body = buildJsonObject {
            putJsonArray("sdk_user_ids") { sdkUserIds.forEach { add(it) } }
            put("send_message_id", sendMessageId)
            text?.let { put("text", it) }
            encode(req).jsonObject.forEach { (key, value) -> put(key, value) }
        }
        call(net.post("$BASE/messages/share").jsonBody(body), decoder<SendSharingMessageResult>(), callback)
    }

    /**
     * Unlike setAlias, no store field is written here on success; the same holds for follow and
     * unfollow.
     */
    fun setMute(friendSdkUserId: String, mute: Boolean, callback: TapTapCallback<Unit>) =
        call(net.post("$BASE/mute").jsonBody(userBody(friendSdkUserId) { put("is_mute", mute) }), { }, callback)

    fun follow(sdkUserId: String, callback: TapTapCallback<Unit>) =
        call(net.post("$BASE/follow").jsonBody(encode(UserFollowRequest(sdkUserId))), { }, callback)

    fun unfollow(sdkUserId: String, callback: TapTapCallback<Unit>) =
        call(net.post("$BASE/unfollow").jsonBody(encode(UserUnfollowRequest(sdkUserId))), { }, callback)

    /** The fans who are not friends yet; [from] says which screen asks. */
    fun fetchApplyList(nextPage: String, from: String, callback: TapTapCallback<FriendsApplyList>) =
        call(net.get("$BASE/apply-list").addQuery("next_page", nextPage).addQuery("from", from), decoder<FriendsApplyList>(), callback)

    /**
     * Same endpoint as fetchApplyList, always from the first page (empty next_page). It returns
     * Result in the caller's coroutine instead of using a callback.
     */
    suspend fun getFollowers(from: String): Result<FriendsApplyList> =
        execute(net.get("$BASE/apply-list").addQuery("next_page", "").addQuery("from", from), decoder())

    fun fetchQuickMessageList(callback: TapTapCallback<QuickMessageList>) =
        call(net.get("$BASE/quick-messages"), decoder<QuickMessageList>(), callback)

    // ==================== plumbing ====================

    private inline fun <reified T> decoder(): (JsonElement) -> T =
        { TapJson.json.decodeFromJsonElement(serializer<T>(), it) }

    private inline fun <reified T> encode(value: T): JsonElement =
        TapJson.json.encodeToJsonElement(serializer<T>(), value)

    /**
     * sdk_user_id is put first, and more adds the endpoint's other fields after it.
     */
    private fun userBody(sdkUserId: String, more: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit = {}): JsonObject =
        buildJsonObject {
            put("sdk_user_id", sdkUserId)
            more()
        }

    /**
     * Suspends until the call finishes, retrying with the request's own backoff handler. The
     * parser decodes the response with decode.
     */
    private suspend fun <T> execute(request: TapHttpRequest, decode: (JsonElement) -> T): Result<T> =
        TapHttpCall(request, TapHttpParser.SdkDefaultParser(decode), TapHttpRetry.SdkDefault(request.backoffHandler))
            .enqueueResult()

    /** Runs [request]; on the main thread, hands the result to [onResult] first, then [callback]. */
    private fun <T> call(
        request: TapHttpRequest,
        decode: (JsonElement) -> T,
        callback: TapTapCallback<T>?,
        onResult: (T) -> Unit = {},
    ): Job = relationApiScope.launch {
        // The request runs on the IO dispatcher of relationApiScope, whose SupervisorJob keeps one
        // failing request from cancelling others.
        val result = execute(request, decode)
        // All store writes and callbacks below happen on the main thread.
        withContext(Dispatchers.Main) {
            result.onSuccess {
                // onResult runs before the callback, so a callback reading the store already sees
                // the new value.
                onResult(it)
                callback?.onSuccess(it)
            }.onFailure {
                logInfo("relation ${request.method} ${request.path} failed: ${it.message}")
                // A null exception message becomes an empty string.
                callback?.onFail(it.toTapTapException(it.message.orEmpty()))
            }
        }
    }
}
