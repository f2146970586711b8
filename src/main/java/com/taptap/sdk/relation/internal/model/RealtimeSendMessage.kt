/*
 * Carries one realtime message with its thread, so it can travel wherever a Message is expected.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding succeeds with missing keys; the JSON key is
 * is_reload_required.
 */
@Serializable
internal data class RealtimeSendMessage(
    val thread: MessageThread = MessageThread(),
    val message: MessageItem = MessageItem(),
    @SerialName("is_reload_required") val isReloadRequired: Boolean = false
) : Message
