/*
 * Declares the listener interfaces that screens and the realtime and send paths report through,
 * plus a value type for invite data. Only the keyboard listener has default no-op bodies, so its
 * implementers override just what they need.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.bifrost.internal.Message
import com.taptap.sdk.relation.internal.model.FriendsApplyListItem
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.QuickMessage

internal interface KeyboardChangeCallback {
    fun onKeyboardShow() {}

    fun onKeyboardHidden() {}

    fun onKeyboardHeightChanged(totalBottomHeight: Int, keyboardHeight: Int) {}
}

internal interface MessageSendStateCallback {
    /**
     * message.sendMessageId is the local id given to sendMessage / sendSharingMessage.
     */
    fun onSendMessageResult(isSuccess: Boolean, message: MessageItem, sendState: Int)
}

/**
 * Receives every message the IM convertor yields, after the store has been updated.
 */
internal interface RealtimeMessageCallback {
    /**
     * Receives the same Message instance for every type, including types MessengerSDK only logs.
     */
    fun onRealtimeMessage(message: Message)
}

internal interface ChatActionCallback {
    fun onClickQuickMessage(quickMessage: QuickMessage, position: Int)

    fun onNoticeCheckChanged(notice: Boolean)

    fun onUnfollowClick()
}

internal interface FriendsListActionCallback {
    fun onApplyListClick()

    fun onNotificationCheckChanged(checked: Boolean)
}

internal interface FriendsFollowActionCallback {
    fun onFollowUser(user: FriendsApplyListItem)

    fun onUnfollowUser(user: FriendsApplyListItem)
}

/**
 * A plain value holder; as a data class it compares and copies by all five fields.
 */
internal data class RelationInvitePayload(
    val scheme: String,
    val type: String,
    val openId: String,
    val unionId: String,
    val teamId: String,
)
