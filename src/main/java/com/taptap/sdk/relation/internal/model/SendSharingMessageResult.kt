/*
 * Holds the outcome of sending a sharing message; absent JSON keys decode to empty defaults.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class SendSharingMessageResult(
    val list: List<MessageItem> = emptyList(),
    val sendId: String = ""
)
