/*
 * Carries a realtime mute notice, decoded by kotlinx.serialization from snake_case keys; any
 * absent key falls back to false or an empty string.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RealtimeMuteMessage(
    @SerialName("is_mute")
    val isMute: Boolean = false,
    @SerialName("sender_type")
    val senderType: String = "",
    @SerialName("sender_id")
    val senderId: String = ""
) : Message
