package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 实时消息 清除thread消息 */
@Serializable
internal data class RealtimeClearThreadMessage(
    /** 发送者类型 */
    @SerialName("sender_type") val senderType: String = "",
    /** 发送者id */
    @SerialName("sender_id") val senderId: String = ""
) : Message
