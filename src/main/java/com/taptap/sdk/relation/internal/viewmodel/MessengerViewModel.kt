/*
 * Holds the chat, fan list, follow and emoji state for the screens of one messenger activity,
 * turning RelationApi callbacks into flow events. Most events go through SharedFlows without
 * replay, so only collectors that are active when a value is emitted see it. The latest chat page
 * and the first fan page use replay 1, so a screen that starts collecting later still gets them.
 * Sends show a local MessageItem at once, register it with MediaSendManager, and then hand the
 * server's outcome to MessengerSDK.onSendResult. The instance registers for realtime messages on
 * creation and unregisters in onCleared.
 */
package com.taptap.sdk.relation.internal.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.taptap.sdk.bifrost.internal.Message
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.relation.internal.MediaSendManager
import com.taptap.sdk.relation.internal.MessageDataStore
import com.taptap.sdk.relation.internal.MessengerSDK
import com.taptap.sdk.relation.internal.RealtimeMessageCallback
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.ChatMessageList
import com.taptap.sdk.relation.internal.model.Emoji
import com.taptap.sdk.relation.internal.model.FriendsApplyList
import com.taptap.sdk.relation.internal.model.FriendsApplyListItem
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageContents
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.MessageSendParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.model.QuickMessage
import com.taptap.sdk.relation.internal.model.QuickMessageList
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.SendMessageResult
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.internal.model.Sender
import com.taptap.sdk.relation.internal.track.FollowEvent
import com.taptap.sdk.relation.internal.track.UnfollowEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * An emoji picked in the emoji panel; as a CharSequence it is the emoji's identifier text.
 */
internal class SelectedEmoji(val emoji: Emoji) : CharSequence by emoji.identifier {
    /**
     * Interface delegation does not cover toString, so it is written out to return the identifier
     * instead of the object's default text.
     */
    override fun toString() = emoji.identifier
}

/**
 * Shared by the fragments and dialogs of one messenger activity: requests go through RelationApi,
 * results and realtime messages come out of the flows.
 */
internal class MessengerViewModel : ViewModel(), RealtimeMessageCallback {

    /**
     * No replay and room for 64 values, so tryEmit succeeds without suspending while collectors
     * lag by fewer than 64 values. With no collector, the value is dropped.
     */
    private fun <T> events() = MutableSharedFlow<T>(extraBufferCapacity = 64)

    /**
     * Replay 1 keeps the latest page for screens that start collecting after it arrived.
     */
    private val _chatMessageList = MutableSharedFlow<List<MessageItem>>(replay = 1, extraBufferCapacity = 16)
    val chatMessageList: SharedFlow<List<MessageItem>> = _chatMessageList
    private val _appendMessage = events<MessageItem>()
    val appendMessage: SharedFlow<MessageItem> = _appendMessage
    private val _appendMessageList = events<List<MessageItem>>()
    val appendMessageList: SharedFlow<List<MessageItem>> = _appendMessageList
    private val _appendHistoryMessageList = events<ChatMessageList>()
    val appendHistoryMessageList: SharedFlow<ChatMessageList> = _appendHistoryMessageList
    private val _realtimeReceivedMessage = events<MessageItem>()
    val realtimeReceivedMessage: SharedFlow<MessageItem> = _realtimeReceivedMessage
    private val _realtimeMuteMessage = events<RealtimeMuteMessage>()
    val realtimeMuteMessage: SharedFlow<RealtimeMuteMessage> = _realtimeMuteMessage
    /** The sdkUserId followed / unfollowed. */
    private val _followResult = events<String>()
    val followResult: SharedFlow<String> = _followResult
    private val _unfollowResult = events<String>()
    val unfollowResult: SharedFlow<String> = _unfollowResult
    private val _friendsApplyList = MutableSharedFlow<List<FriendsApplyListItem>>(replay = 1, extraBufferCapacity = 16)
    val friendsApplyList: SharedFlow<List<FriendsApplyListItem>> = _friendsApplyList
    private val _appendFriendsApplyList = events<List<FriendsApplyListItem>>()
    val appendFriendsApplyList: SharedFlow<List<FriendsApplyListItem>> = _appendFriendsApplyList
    /**
     * Seeded from TapRelationInternal when the ViewModel is created. In this class, only
     * setChattingFriend changes it afterwards.
     */
    private val _currentChattingFriend = MutableStateFlow(TapRelationInternal.currentChattingFriend)
    val currentChattingFriend: StateFlow<FriendsListItem> = _currentChattingFriend
    private val _selectEmoji = events<SelectedEmoji>()
    val selectEmoji: SharedFlow<SelectedEmoji> = _selectEmoji
    /**
     * Starts empty and is filled once the quick-message fetch in init succeeds. Nothing here
     * fetches it again.
     */
    private val _quickMessageList = MutableLiveData<List<QuickMessage>>(emptyList())
    val quickMessageList: LiveData<List<QuickMessage>> = _quickMessageList

    init {
        // Paired with the unregister in onCleared, so TapRelationInternal stops calling this
        // instance once it is cleared.
        TapRelationInternal.registerRealtimeMessageCallback(this)
        RelationApi.fetchQuickMessageList(object : TapTapCallback<QuickMessageList> {
            override fun onSuccess(result: QuickMessageList) {
                _quickMessageList.value = result.list
            }
        })
    }

    override fun onCleared() {
        TapRelationInternal.unregisterRealtimeMessageCallback(this)
    }

    fun setChattingFriend(friend: FriendsListItem) {
        // The global friend, the saved last id and the flow are updated together, so code reading
        // TapRelationInternal or currentChattingFriend sees the same friend.
        TapRelationInternal.currentChattingFriend = friend
        TapRelationInternal.lastChatFriendId = friend.user.sdkUserId
        _currentChattingFriend.value = friend
    }

    fun onEmojiSelected(emoji: Emoji) {
        MessengerDataStore.addRecentUsedEmoji(emoji)
        _selectEmoji.tryEmit(SelectedEmoji(emoji))
    }

    /** Shows the message at once as sending; its result reaches the MessageSendStateCallbacks. */
    fun sendMessage(friendSdkUserId: String, sendMessageId: String, content: String) {
        val me = TapRelationInternal.currentUser
        // A local copy that uses the caller's id as both messageId and sendMessageId. Its time is
        // in seconds, so 12345678 ms becomes 12345.
        val local = MessageItem(
            messageId = sendMessageId,
            sendMessageId = sendMessageId,
            type = "user",
            time = TapTime.currentTimeInMillis / 1000,
            isSender = true,
            sender = Sender(id = me.sdkUserId, name = me.name, avatar = me.avatar),
            contents = MessageContents(content),
            sendParams = MessageSendParams(MessageSendParams.SEND_STATE_SENDING),
        )
        // Registered, and shown through appendMessage, before the request starts, so both happen
        // before either result arrives.
        MediaSendManager.begin(friendSdkUserId, local)
        _appendMessage.tryEmit(local)
        RelationApi.sendMessage(friendSdkUserId, sendMessageId, content, object : TapTapCallback<SendMessageResult> {
            override fun onSuccess(result: SendMessageResult) {
                MessengerSDK.onSendResult(sendMessageId, result.message, true)
            }

            override fun onFail(exception: TapTapException) {
                // On failure the local item is reported, since there is no server message to
                // report.
                MessengerSDK.onSendResult(sendMessageId, local, false)
            }
        })
    }

    fun sendSharingMessage(
        ids: List<String>,
        text: String? = null,
        localId: String,
        req: MessageSharingReq,
        callback: TapTapCallback<in Unit>? = null,
    ) {
        // A bare placeholder that is never emitted to the chat. It is registered with
        // MediaSendManager under the first id, or an empty id when ids is empty, and serves as the
        // fallback result.
        val placeholder = MessageItem(messageId = localId, sendMessageId = localId, type = "object", time = TapTime.currentTimeInMillis / 1000)
        MediaSendManager.begin(ids.firstOrNull().orEmpty(), placeholder)
        RelationApi.sendSharingMessage(ids, text, localId, req, object : TapTapCallback<SendSharingMessageResult> {
            override fun onSuccess(result: SendSharingMessageResult) {
                // If the server returns no message, the placeholder is reported as the sent item.
                MessengerSDK.onSendResult(localId, result.list.firstOrNull() ?: placeholder, true)
                // Only a share to exactly the open friend is appended to the chat. A share to
                // several friends, or to someone else, only reports its result.
                if (ids == listOf(TapRelationInternal.currentChattingFriend.user.sdkUserId)) {
                    _appendMessageList.tryEmit(result.list)
                }
                callback?.onSuccess(Unit)
            }

            override fun onFail(exception: TapTapException) {
                MessengerSDK.onSendResult(localId, placeholder, false)
                callback?.onFail(exception)
            }
        })
    }

    /** An empty [prevPage] loads the latest page into chatMessageList, else older history. */
    fun fetchChatMessageList(friendSdkUserId: String, prevPage: String = "", callback: TapTapCallback<ChatMessageList>) {
        // Clearing the replay cache first means a screen that collects while the request runs does
        // not get the previously loaded conversation.
        if (prevPage.isEmpty()) _chatMessageList.resetReplayCache()
        RelationApi.fetchChatMessageList(friendSdkUserId, prevPage, object : TapTapCallback<ChatMessageList> {
            override fun onSuccess(result: ChatMessageList) {
                if (prevPage.isEmpty()) {
                    val pending = MessageDataStore.getConversationCache(friendSdkUserId)
                    // Pending local user messages go after the server page, so messages still
                    // being sent stay visible at the end of the list.
                    _chatMessageList.tryEmit(result.list + pending.filter { it.type == "user" })
                    // Mute and status are taken from the thread only when this conversation is
                    // still the open one, so a late reply for another friend changes nothing.
                    if (friendSdkUserId == TapRelationInternal.currentChattingFriend.user.sdkUserId) {
                        TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute = result.thread.isMute
                        MessengerDataStore.chattingFriendActivityStatus.tryEmit(result.thread.activityStatus)
                    }
                } else {
                    // Older pages go out whole, with their paging data, on a separate flow.
                    _appendHistoryMessageList.tryEmit(result)
                }
                // The callback runs after the flows have been emitted.
                callback.onSuccess(result)
            }

            override fun onFail(exception: TapTapException) = callback.onFail(exception)
        })
    }

    fun setMute(friendSdkUserId: String, mute: Boolean) {
        RelationApi.setMute(friendSdkUserId, mute, object : TapTapCallback<Unit> {
            override fun onSuccess(result: Unit) {
                // The store and the event change only after the server accepts. The event has the
                // same type as realtime mute messages, so collectors handle both the same way.
                MessengerDataStore.updateFriend(friendSdkUserId) { it.messageInboxInfo.isMute = mute }
                _realtimeMuteMessage.tryEmit(RealtimeMuteMessage(mute, "user", friendSdkUserId))
            }
        })
    }

    fun followUser(sdkUserId: String, page: String) {
        RelationApi.follow(sdkUserId, object : TapTapCallback<Unit> {
            override fun onSuccess(result: Unit) {
                FollowEvent.Builder().action("follow").page(page).objectType("user").putArgs("user_id", sdkUserId).build().submit()
                // A followed user may now be a friend, so the whole friends list is fetched again.
                // Unfollow instead removes the single entry locally.
                MessengerDataStore.fetchFriendsList(isRefresh = true)
                // Only success is handled here, so a failed follow emits no result.
                _followResult.tryEmit(sdkUserId)
            }
        })
    }

    fun unfollowUser(sdkUserId: String, page: String) {
        RelationApi.unfollow(sdkUserId, object : TapTapCallback<Unit> {
            override fun onSuccess(result: Unit) {
                UnfollowEvent.Builder().action("unfollow").page(page).objectType("user").putArgs("user_id", sdkUserId).build().submit()
                MessengerDataStore.removeFriend(sdkUserId)
                _unfollowResult.tryEmit(sdkUserId)
            }
        })
    }

    /**
     * Shortcut that reports message_detail as the tracking page.
     */
    fun unfollow(sdkUserId: String) = unfollowUser(sdkUserId, "message_detail")

    /** An empty [nextPage] replaces friendsApplyList, else the page is appended. */
    fun fetchApplyList(nextPage: String = "", callback: TapTapCallback<FriendsApplyList>? = null) {
        RelationApi.fetchApplyList(nextPage, "apply_list", object : TapTapCallback<FriendsApplyList> {
            override fun onSuccess(result: FriendsApplyList) {
                // Appended pages are emitted on their own, not merged with earlier pages.
                if (nextPage.isEmpty()) _friendsApplyList.tryEmit(result.list) else _appendFriendsApplyList.tryEmit(result.list)
                callback?.onSuccess(result)
            }

            override fun onFail(exception: TapTapException) {
                callback?.onFail(exception)
            }
        })
    }

    fun setNotificationSetting(checked: Boolean) {
        RelationApi.setNotificationSetting(checked)
    }

    /** Loads the first page of fans into friendsApplyList; [tag] names the screen that asks. */
    suspend fun getFollowers(tag: String) {
        // A failed result emits nothing. A success replaces friendsApplyList, just as the first
        // page of fetchApplyList does.
        RelationApi.getFollowers(tag).getOrNull()?.let { _friendsApplyList.tryEmit(it.list) }
    }

    /** Realtime messages, after MessengerSDK updated the store; called on the main thread. */
    override fun onRealtimeMessage(message: Message) {
        when (message) {
            is RealtimeChatMessage -> {
                val current = TapRelationInternal.currentChattingFriend.user.sdkUserId
                // With no friend open, every chat message goes out. Otherwise only messages whose
                // conversation is the open friend's are forwarded, and other message types are
                // ignored.
                if (current.isEmpty() || current == MessengerSDK.conversationOf(message)) {
                    _realtimeReceivedMessage.tryEmit(message.message)
                }
            }

            is RealtimeMuteMessage -> _realtimeMuteMessage.tryEmit(message)
        }
    }
}
