/*
 * Turns realtime IM traffic into local state. initialize registers the default convertor and a
 * listener once, and each incoming message goes through runOnMain to onMessage. onMessage picks an
 * action by message type: it updates friend entries and the unread-message and new-fans counts in
 * MessengerDataStore, refreshes the friends list or fetches a fresh IM token. It then passes the
 * same message to every realtime callback. Send results are settled through MediaSendManager, so
 * whichever result for a local id comes second is dropped.
 */
package com.taptap.sdk.relation.internal

import android.content.Context
import com.taptap.sdk.bifrost.internal.IMManager
import com.taptap.sdk.bifrost.internal.Message
import com.taptap.sdk.bifrost.internal.convert.DefaultMessageConvertor
import com.taptap.sdk.bifrost.internal.messages.InvalidTokenMessage
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.MessageSendParams
import com.taptap.sdk.relation.internal.model.MessengerToken
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeClearFollowMessage
import com.taptap.sdk.relation.internal.model.RealtimeClearThreadMessage
import com.taptap.sdk.relation.internal.model.RealtimeFollowMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.RealtimeNewFriendMessage
import com.taptap.sdk.relation.internal.model.RealtimeSendMessage

/**
 * The realtime side: registers the convertor with the IM transport and applies what it yields to
 * the store, the counts (with the relation callbacks), the send results and the open screens.
 */
internal object MessengerSDK {

    /**
     * Read and written only inside the synchronized initialize. A repeated call returns before
     * registering a second convertor or listener.
     */
    @Volatile
    private var initialized = false

    @Synchronized
    fun initialize(context: Context) {
        if (initialized) return
        initialized = true
        logInfo("MessengerSDK initialize: ${context.packageName}")
        IMManager.getInstance().registerConvertor(DefaultMessageConvertor())
        IMManager.getInstance().addMessageListener { message -> runOnMain { onMessage(message) } }
    }

    /** The friend a chat message belongs to. */
    fun conversationOf(message: RealtimeChatMessage): String = message.message.sender.id

    /**
     * Store and count updates happen in the when block before the loop below, so callbacks see the
     * new state. Messages of other types are only logged here, and they are still passed on.
     */
    fun onMessage(message: Message) {
        when (message) {
            is RealtimeChatMessage -> onChatMessage(message)
            is RealtimeSendMessage -> onSendResult(message.message.sendMessageId, message.message, true)
            is RealtimeClearThreadMessage -> {
                // Zeroes that friend's badge locally. The total unread count is not adjusted here,
                // so it is reloaded from the server with notify on.
                MessengerDataStore.updateFriend(message.senderId) { it.messageInboxInfo.unreadCount = 0 }
                RelationApi.fetchUnreadCount(notify = true)
            }
            is RealtimeClearFollowMessage -> if (MessengerDataStore.followCount.value != 0) setFansCount(0)
            is RealtimeFollowMessage -> setFansCount(MessengerDataStore.followCount.value + 1)
            is RealtimeNewFriendMessage -> MessengerDataStore.fetchFriendsList(isRefresh = true)
            is RealtimeMuteMessage -> MessengerDataStore.updateFriend(message.senderId) { it.messageInboxInfo.isMute = message.isMute }
            is InvalidTokenMessage -> RelationApi.fetchMessengerToken(object : TapTapCallback<MessengerToken> {
                override fun onSuccess(result: MessengerToken) = TapRelationInternal.onFetchImToken(result)
            })
            else -> logInfo("MessengerSDK: ${message.javaClass.simpleName}")
        }
        // Iterates over a copy, so callbacks added or removed while notifying do not change this
        // round.
        TapRelationInternal.realtimeMessageCallbacks.toList().forEach { it.onRealtimeMessage(message) }
    }

    private fun onChatMessage(message: RealtimeChatMessage) {
        val friendId = conversationOf(message)
        // A message whose sender is the current user changes no badge or count.
        if (friendId == TapRelationInternal.currentUser.sdkUserId) return
        // A message counts as read when its chat is open on screen.
        val read = TapRelationInternal.realtimeMessageCallbacks.isNotEmpty() &&
            friendId == TapRelationInternal.currentChattingFriend.user.sdkUserId
        // updateFriend reports whether the friend was in the store. An unknown sender, or a
        // message flagged isReloadRequired, triggers a full friends list refresh.
        val known = MessengerDataStore.updateFriend(friendId) {
            it.messageInboxInfo.lastMessage = message.message
            if (!read) it.messageInboxInfo.unreadCount++
        }
        if (!known || message.isReloadRequired) MessengerDataStore.fetchFriendsList(isRefresh = true)
        if (!read) {
            // Bumps the local total without asking the server; for example, 5 becomes 6 and
            // callbacks get 6.
            MessengerDataStore.unreadMessageCount.value++
            TapRelationInternal.notifyNewMessageCountChanged(MessengerDataStore.unreadMessageCount.value)
        }
    }

    private fun setFansCount(count: Int) {
        MessengerDataStore.followCount.value = count
        TapRelationInternal.notifyNewFansCountChanged(count)
    }

    /**
     * A send ends once, by its HTTP reply or its IM send response, whichever comes first; the
     * other is ignored.
     */
    fun onSendResult(localId: String, message: MessageItem, success: Boolean) {
        // finish is false when the local id was already released, so a second result for the same
        // send stops here.
        if (!MediaSendManager.finish(localId)) return
        // A result without a server id is tagged with the local id. For example, localId L1 and an
        // empty sendMessageId give a copy carrying L1, so listeners can match it to the message
        // they sent.
        val result = if (message.sendMessageId.isEmpty()) message.copy(sendMessageId = localId) else message
        result.sendParams = MessageSendParams(
            if (success) MessageSendParams.SEND_STATE_SUCCESS else MessageSendParams.SEND_STATE_FAILED
        )
        TapRelationInternal.notifyMessageSendResult(success, result, result.sendParams.sendState)
    }
}
