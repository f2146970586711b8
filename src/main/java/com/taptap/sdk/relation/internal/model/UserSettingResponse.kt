/*
 * Response model with a single banner_notice flag that decodes as false when absent.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UserSettingResponse(
    @SerialName("banner_notice")
    val bannerNotice: Boolean = false
)
