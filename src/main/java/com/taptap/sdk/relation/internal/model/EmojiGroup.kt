/*
 * Wraps a serializable list of EmojiList entries, which decodes to an empty list when the key is
 * absent.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class EmojiGroup(
    val list: List<EmojiList> = emptyList()
)
