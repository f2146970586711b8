package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 消息参数
 */
@Serializable
internal data class MessageParams(
    @SerialName("obj_type")
    val objType: String = "",

    @SerialName("obj_id")
    val objId: String = "",

    val extra: Extra = Extra(),
)
