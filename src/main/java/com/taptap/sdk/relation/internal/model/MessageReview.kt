/*
 * Holds a review attached to a message; every field has a default, so absent JSON keys still
 * decode.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class MessageReview(
    val app: MessageAppInfo = MessageAppInfo(),
    val author: Author = Author(),
    val score: Int = 0,
    val contents: MessageContents = MessageContents(),
    val id: Long = 0,
)
