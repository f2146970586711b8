package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

/**
 * One tab of the emoji panel.
 */
@Serializable
data class EmojiList(
    val title: String = "",
    val emoji: List<Emoji> = emptyList(),
)
