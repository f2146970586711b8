/*
 * Models a shared message as a kotlinx-serializable data class whose properties default to empty
 * strings or a default-constructed Image and MessageParams.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults make every key optional when decoding, and SerialName maps the snake_case keys
 * sub_title and message_params onto the camelCase properties.
 */
@Serializable
internal data class MessageSharing(
    val url: String = "",
    val title: String = "",
    val description: String = "",
    val uri: String = "",
    val image: Image = Image(),
    @SerialName("sub_title") val subTitle: String = "",
    val refer: String = "",
    @SerialName("message_params") val messageParams: MessageParams = MessageParams(),
)
