package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SDK 内部用户信息模型
 *
 * 序列化字段名使用 snake_case，通过 @SerialName 映射。
 */
@Serializable
internal data class SdkUserInfo(
    @SerialName("alias")
    val alias: String = "",
    @SerialName("avatar")
    val avatar: String = "",
    @SerialName("badges")
    val badges: List<Badge> = emptyList(),
    @SerialName("follow_source")
    val followSource: String = "",
    @SerialName("is_deactivated")
    val isDeactivated: Boolean = false,
    @SerialName("is_deleted")
    val isDeleted: Boolean = false,
    @SerialName("name")
    val name: String = "",
    @SerialName("sdk_user_id")
    val sdkUserId: String = ""
)
