/*
 * Describes one serializable game tag; every field has a default when its JSON key is missing.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GameTag(
    val id: Int = 0,
    val uri: String = "",
    val value: String = "",
    @SerialName("web_url")
    val webUrl: String = ""
)
