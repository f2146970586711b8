/*
 * Holds a quick message's type and id for logging.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serial names map snake_case keys, and absent keys decode as empty strings.
 */
@Serializable
data class QuickMessageExtraLog(
    @SerialName("quick_message_type") val quickMessageType: String = "",
    @SerialName("quick_message_id") val quickMessageId: String = "",
)
