/*
 * Describes a message sender decoded by kotlinx.serialization, with two snake_case JSON keys
 * mapped to camelCase properties.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to an empty string, so a payload missing any key still decodes.
 */
@Serializable
internal data class Sender(
    val avatar: String = "",
    @SerialName("avatar_pendant")
    val avatarPendant: String = "",
    val id: String = "",
    @SerialName("medium_avatar")
    val mediumAvatar: String = "",
    val name: String = "",
    val type: String = "",
    val uri: String = ""
)
