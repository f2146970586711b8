package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

/**
 * Local send state of a message; not sent by the server, so it decodes as SEND_STATE_SUCCESS.
 */
@Serializable
data class MessageSendParams(
    var sendState: Int = SEND_STATE_SUCCESS,
) {
    companion object {
        const val SEND_STATE_SUCCESS = 0
        const val SEND_STATE_SENDING = 1
        const val SEND_STATE_FAILED = 2
    }
}
