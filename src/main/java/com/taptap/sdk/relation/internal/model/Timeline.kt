/*
 * Serializable holder for one timeline entry's timestamp, message position, message id and text.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

/**
 * When a field is missing, decoding uses its default: -1 for numbers, an empty string for text.
 */
@Serializable
internal data class Timeline(
    val timestamp: Long = -1,
    val messagePosition: Int = -1,
    val messageId: String = "",
    val text: String = "",
)
