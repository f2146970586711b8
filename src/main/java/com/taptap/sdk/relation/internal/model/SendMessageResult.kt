package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SendMessage 响应结果模型
 *
 * 字段：
 * - `sendId`：发送标识
 * - `message`：消息信息
 */
@Serializable
internal data class SendMessageResult(
    @SerialName("message")
    val message: MessageItem = MessageItem(),
    val sendId: String = ""
)
