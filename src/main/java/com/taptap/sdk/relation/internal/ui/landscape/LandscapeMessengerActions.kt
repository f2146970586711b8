/*
 * Collects the landscape messenger's callbacks and flow handlers as top-level functions that take
 * the fragment. Each onX factory returns a suspend lambda that applies one emitted value to the
 * chat view, the friend list or the empty tips. handleFriendSelected resets the chat and asks for
 * the newest messages, and their result comes back through MessageRequestCallback. The fragment's
 * prevPage is the history cursor: blank after a friend is chosen, then set from each page's
 * prevPage. An empty cursor means the server has no older messages.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import android.widget.TextView
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.ChatMessageList
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.QuickMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.ui.input.SendCallback

/**
 * Keeps the history cursor and pages further back only while the server has older messages.
 */
internal class MessageRequestCallback(
    private val fragment: LandscapeMessengerFragment
) : TapTapCallback<ChatMessageList> {
    override fun onSuccess(result: ChatMessageList) {
        // The cursor is stored before the main-thread work. It is stored even if the view is
        // already gone.
        fragment.prevPage = result.prevPage
        runOnMain {
            // The result can arrive after the view is destroyed, when the binding can no longer be
            // used.
            if (fragment.view == null) return@runOnMain
            val refreshLayout = fragment.binding.landscapeChatView.getRefreshLayout()
            refreshLayout.finishRefresh()
            // Pull-to-load is switched off once the cursor is empty. For example, prevPage ""
            // gives refreshEnable = false.
            refreshLayout.setActionEnable(refreshEnable = result.prevPage.isNotEmpty())
        }
    }

    override fun onFail(exception: TapTapException) {
        runOnMain {
            // A failure only stops the spinner. The cursor and the pull state stay as they were,
            // so pulling again asks for the same page.
            if (fragment.view != null) fragment.binding.landscapeChatView.getRefreshLayout().finishRefresh()
        }
    }
}

/** Waits for the result of one quick message, as the input dialog's send does. */
internal class QuickMessageSendCallback(
    sendMessageId: String,
    quickMessage: QuickMessage,
    position: Int
) : SendCallback(sendMessageId)

/** Shows the chat with the selected friend and loads its newest messages. */
internal suspend fun handleFriendSelected(fragment: LandscapeMessengerFragment, item: FriendsListItem) {
    /**
     * The selection is stored before the chat is cleared and refilled.
     */
    fragment.activityViewModel.setChattingFriend(item)
    /**
     * The cursor is blanked for the new friend. MessageRequestCallback sets it once the first page
     * arrives.
     */
    fragment.prevPage = ""
    fragment.binding.landscapeChatEmptyTipsView.hide()
    fragment.binding.landscapeChatView.visible()
    /**
     * The previous friend's messages are removed before the request, so they never show under the
     * new friend.
     */
    fragment.binding.landscapeChatView.clearMessage()
    /**
     * The shared callback records the new cursor and ends any refresh.
     */
    fragment.activityViewModel.fetchChatMessageList(
        item.user.sdkUserId,
        callback = fragment.messageRequestCallback
    )
}

/**
 * The second argument says whether older pages exist, judged from the fragment's cursor.
 */
internal fun onChatMessageList(fragment: LandscapeMessengerFragment): suspend (List<MessageItem>) -> Unit = {
    fragment.binding.landscapeChatView.setMessageList(it, fragment.prevPage.isNotEmpty())
}

/**
 * A blank friend, one with no id, never replaces the shown friend info.
 */
internal fun onCurrentChattingFriend(fragment: LandscapeMessengerFragment): suspend (FriendsListItem) -> Unit = {
    if (it.user.sdkUserId.isNotEmpty()) fragment.binding.landscapeChatView.updateFriendInfo(it)
}

internal fun onAppendMessage(fragment: LandscapeMessengerFragment): suspend (MessageItem) -> Unit = {
    fragment.binding.landscapeChatView.appendMessage(it)
}

internal fun onAppendMessageList(fragment: LandscapeMessengerFragment): suspend (List<MessageItem>) -> Unit = {
    fragment.binding.landscapeChatView.appendMessageList(it)
}

/**
 * Uses this page's own prevPage, not the fragment's cursor, to say whether more history remains.
 */
internal fun onAppendHistoryMessageList(fragment: LandscapeMessengerFragment): suspend (ChatMessageList) -> Unit = {
    fragment.binding.landscapeChatView.appendHistoryMessageList(it.list, it.prevPage.isNotEmpty())
}

/** With no friends the chat gives way to the empty tips; otherwise the list selects a friend. */
internal fun onFriendsList(fragment: LandscapeMessengerFragment): suspend (List<FriendsListItem>) -> Unit = {
    fragment.binding.landscapeFriendsListView.updateFriendsList(it)
    if (it.isEmpty()) {
        // Only the empty case changes visibility. A non-empty list leaves the chat and the tips as
        // they are.
        fragment.binding.landscapeChatView.gone()
        fragment.binding.landscapeChatEmptyTipsView.setTipsType(1)
        fragment.binding.landscapeChatEmptyTipsView.show()
    }
}

/**
 * Realtime messages are appended the same way as sent ones.
 */
internal fun onRealtimeReceivedMessage(fragment: LandscapeMessengerFragment): suspend (MessageItem) -> Unit = {
    fragment.binding.landscapeChatView.appendMessage(it)
}

internal fun onRealtimeMuteMessage(fragment: LandscapeMessengerFragment): suspend (RealtimeMuteMessage) -> Unit = {
    if (it.senderId == TapRelationInternal.currentChattingFriend.user.sdkUserId) {
        fragment.binding.landscapeChatView.onRealtimeMuteMessageReceived(it)
    }
}

/**
 * The flow carries only the alias text, with no id. The chat view applies it to the friend it
 * shows.
 */
internal fun onSetAlias(fragment: LandscapeMessengerFragment): suspend (String) -> Unit = {
    fragment.binding.landscapeChatView.updateFriendAlias(it)
}

/** The unfollowed friend has left the list, which then selects another one; its chat is cleared. */
internal fun onUnfollowResult(fragment: LandscapeMessengerFragment): suspend (String) -> Unit = { sdkUserId ->
    if (sdkUserId == TapRelationInternal.currentChattingFriend.user.sdkUserId) {
        // An unfollow of any other friend leaves the open chat untouched.
        fragment.binding.landscapeChatView.clearMessage()
    }
}

/** New fans are counted on the apply-list entry, "99+" above 99. */
internal fun onFollowCount(fragment: LandscapeMessengerFragment): suspend (Int) -> Unit = {
    fragment.binding.landscapeFriendsListView
        .findViewById<TextView?>(R.id.landscape_friends_apply_list_icon)
        ?.text = if (it < 1) "新粉丝" else "新粉丝 ${if (it > 99) "99+" else it}"
}
