/* Stand-in for the IM transport's business commands (com.taptap.sdk.bifrost): the push kinds. */
package com.taptap.sdk.bifrost.internal.cmd

enum class BizServiceCmd(val code: Int) {
    CHAT_SERVICE_CMD_NEW_MESSAGE(101),
    CHAT_SERVICE_CMD_SEND_RESPONSE(102),
    CHAT_SERVICE_CMD_CLEAR_UNREAD_SYNC(103),
    CHAT_SERVICE_CMD_CLEAR_FOLLOW_SYNC(104),
    CHAT_SERVICE_CMD_NOTIFICATION_MUTE_SYNC(105),
    USER_SERVICE_CMD_USER_FOLLOW_RESPONSE(201),
    USER_SERVICE_CMD_NEW_FRIEND_RESPONSE(202);

    companion object {
        fun from(code: Int): BizServiceCmd? = entries.firstOrNull { it.code == code }
    }
}
