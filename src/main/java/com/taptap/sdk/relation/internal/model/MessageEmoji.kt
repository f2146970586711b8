/*
 * Emoji as carried in a message: id, name, text identifier and image, each with a default.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.Serializable

@Serializable
data class MessageEmoji(
    val id: Long = 0L,
    val name: String = "",
    val identifier: String = "",
    val image: Image = Image(),
)
