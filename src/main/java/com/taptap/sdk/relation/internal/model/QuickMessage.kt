/*
 * Carries a quick message's text, contents, log data and sharing request.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when keys are absent.
 */
@Serializable
internal data class QuickMessage(
    val text: String = "",
    val contents: String = "",
    @SerialName("extra_log") val extraLog: QuickMessageExtraLog = QuickMessageExtraLog(),
    val sharing: MessageSharingReq = MessageSharingReq(),
)
