package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.Serializable

/**
 * 实时清除关注关系消息
 */
@Serializable
internal data class RealtimeClearFollowMessage(
    /**
     * 要清除的类型列表
     */
    val types: List<Int> = listOf()
) : Message
