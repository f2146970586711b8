/*
 * One conversation's mute flag, unread count and last message. The fields are var, so holders can
 * update them in place.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class MessageInboxInfo(
    @SerialName("is_mute")
    var isMute: Boolean = false,
    @SerialName("unread_count")
    var unreadCount: Int = 0,
    @SerialName("last_message")
    var lastMessage: MessageItem = MessageItem(),
)
