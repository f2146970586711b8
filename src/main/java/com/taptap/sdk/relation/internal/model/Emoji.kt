/*
 * Describes a single emoji entry decoded with kotlinx.serialization.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys still decode; isEmojiTitle reads the key
 * is_emoji_title.
 */
@Serializable
data class Emoji(
    val id: Long = 0L,
    val name: String = "",
    val image: Image = Image(),
    val style: String = "inline",
    val identifier: String = "",
    @SerialName("is_emoji_title")
    val isEmojiTitle: Boolean = false
)
