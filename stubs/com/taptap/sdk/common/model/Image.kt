/* Stand-in for the SDK's common image model (com.taptap.sdk.common). */
package com.taptap.sdk.common.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Image(
    val url: String = "",
    @SerialName("original_url")
    val originalUrl: String = "",
    @SerialName("gif_url")
    val gifUrl: String = "",
)
