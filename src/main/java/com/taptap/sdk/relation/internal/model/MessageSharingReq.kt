package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The object a sharing message carries, as sent to the server.
 */
@Serializable
internal data class MessageSharingReq(
    @SerialName("message_params")
    val messageParams: MessageParams = MessageParams(),
)
