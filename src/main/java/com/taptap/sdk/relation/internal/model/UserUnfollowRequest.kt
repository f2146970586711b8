package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 取消关注用户请求体
 */
@Serializable
data class UserUnfollowRequest(
    @SerialName("sdk_user_id")
    val userId: String,
)
