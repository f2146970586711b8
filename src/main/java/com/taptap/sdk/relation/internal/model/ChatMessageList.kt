/*
 * One page of chat messages in a thread, with the next and previous page strings from the JSON
 * keys next_page and prev_page.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent JSON keys decode as empty values.
 */
@Serializable
internal data class ChatMessageList(
    val thread: MessageThread = MessageThread(),
    val list: List<MessageItem> = listOf(),
    @SerialName("next_page")
    val nextPage: String = "",
    @SerialName("prev_page")
    val prevPage: String = ""
)
