package com.taptap.sdk.relation.internal.extensions

import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageItem

/** The alias the user gave the friend, else the friend's own name. */
internal fun FriendsListItem.getName(): String = user.alias.ifEmpty { user.name }

/** Sent by the current user: sent from here, or carrying the current user as sender. */
internal fun MessageItem.isSender(): Boolean =
    isSender || (sender.id.isNotEmpty() && sender.id == TapRelationInternal.currentUser.sdkUserId)

/** The same message: the same server id, or the same local id of this client's send. */
internal fun MessageItem.isDuplicated(other: MessageItem): Boolean =
    (messageId.isNotEmpty() && messageId == other.messageId) ||
        (sendMessageId.isNotEmpty() && sendMessageId == other.sendMessageId)

/** "text" for a text message, the object type for an object message, else the type. */
internal fun MessageItem.getTrackMessageType(): String = when (type) {
    "user" -> "text"
    "object" -> objType
    else -> type
}

internal fun MessageItem.trackView() = RelationTracker.view(
    parentPageId = "message_detail",
    id = "message",
    prop = mutableMapOf(
        "message_obj_type" to "userMsg",
        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
    ),
    ext = mutableMapOf(
        "message_id" to messageId,
        "message_type" to getTrackMessageType(),
        "is_send_by_current_user" to if (isSender()) "1" else "0"
    )
)
