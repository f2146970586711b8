/*
 * Serializable realtime chat payload, typed as a Message, that pairs a thread with one message
 * item and two flags; every field has a default, so absent keys still decode.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RealtimeChatMessage(
    val thread: MessageThread = MessageThread(),
    val message: MessageItem = MessageItem(),
    @SerialName("is_reload_required") val isReloadRequired: Boolean = false,
    @SerialName("banner_setting") val bannerSetting: Boolean = false,
) : Message
