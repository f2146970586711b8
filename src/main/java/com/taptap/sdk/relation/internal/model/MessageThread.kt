/*
 * Holds one message thread decoded from JSON with kotlinx.serialization, mapping snake_case keys
 * onto these properties.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the payload decode as empty strings, false or
 * a default FriendActivityStatus.
 */
@Serializable
internal data class MessageThread(
    val name: String = "",
    val avatar: String = "",
    @SerialName("activity_status")
    val activityStatus: FriendActivityStatus = FriendActivityStatus(),
    @SerialName("is_mute")
    val isMute: Boolean = false,
    @SerialName("thread_id")
    val threadId: String = "",
    @SerialName("thread_type")
    val threadType: String = ""
)
