/*
 * Turns raw messages from the transport layer into typed messages, keeping no state between calls.
 * A RawReceivedMessage is routed by its service command: its payload bytes are read as UTF-8 text
 * and parsed as JSON into the matching realtime relation model. A RawSubScribeMessage is routed by
 * its error code into a status message that carries only its service name and service command. Any
 * other input, and any command or code without a branch, gives null, so callers must treat null as
 * "no typed form".
 */
package com.taptap.sdk.bifrost.internal.convert

import com.taptap.sdk.bifrost.internal.Message
import com.taptap.sdk.bifrost.internal.cmd.BifrostCmdType
import com.taptap.sdk.bifrost.internal.cmd.BizServiceCmd
import com.taptap.sdk.bifrost.internal.error.BifrostErrorCode
import com.taptap.sdk.bifrost.internal.messages.DeadlineExceededMessage
import com.taptap.sdk.bifrost.internal.messages.DisconnectMessage
import com.taptap.sdk.bifrost.internal.messages.InvalidRequestMessage
import com.taptap.sdk.bifrost.internal.messages.InvalidTokenMessage
import com.taptap.sdk.bifrost.internal.messages.RawReceivedMessage
import com.taptap.sdk.bifrost.internal.messages.RawSubScribeMessage
import com.taptap.sdk.bifrost.internal.messages.ServiceErrorMessage
import com.taptap.sdk.bifrost.internal.messages.ServiceUnavailableMessage
import com.taptap.sdk.bifrost.internal.messages.SubScribeSuccessMessage
import com.taptap.sdk.bifrost.internal.messages.SystemBusyMessage
import com.taptap.sdk.bifrost.internal.messages.SystemErrorMessage
import com.taptap.sdk.bifrost.internal.messages.UnrecognizedMessage
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeClearFollowMessage
import com.taptap.sdk.relation.internal.model.RealtimeClearThreadMessage
import com.taptap.sdk.relation.internal.model.RealtimeFollowMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.RealtimeNewFriendMessage
import com.taptap.sdk.relation.internal.model.RealtimeSendMessage

import kotlinx.serialization.decodeFromString

internal class DefaultMessageConvertor : MessageConvertor {

    /**
     * The result is the new typed message, not the input. Subclasses of Message other than the two
     * raw kinds fall to the outer else and return null.
     */
    override fun convert(message: Message): Message? {
        return when (message) {
            is RawReceivedMessage -> {
                // The numeric command picks which model the payload is parsed into. Commands with
                // no branch below reach the inner else, so their payload is dropped without being
                // read.
                val cmd = BizServiceCmd.from(message.serviceCmd)
                when (cmd) {
                    BizServiceCmd.CHAT_SERVICE_CMD_NEW_MESSAGE -> {
                        // decodeToString reads the bytes as UTF-8. decodeFromString throws if the
                        // text does not fit the target model, and nothing here catches that, so a
                        // bad payload raises out of convert instead of returning null.
                        TapJson.json.decodeFromString<RealtimeChatMessage>(message.data.decodeToString())
                    }

                    BizServiceCmd.CHAT_SERVICE_CMD_SEND_RESPONSE -> {
                        TapJson.json.decodeFromString<RealtimeSendMessage>(message.data.decodeToString())
                    }

                    // Both CLEAR_*_SYNC commands parse the same kind of payload text, but into
                    // different models, so adding a command means adding a branch and its model
                    // class together.
                    BizServiceCmd.CHAT_SERVICE_CMD_CLEAR_UNREAD_SYNC -> {
                        TapJson.json.decodeFromString<RealtimeClearThreadMessage>(
                            message.data.decodeToString(),
                        )
                    }

                    BizServiceCmd.CHAT_SERVICE_CMD_CLEAR_FOLLOW_SYNC -> {
                        TapJson.json.decodeFromString<RealtimeClearFollowMessage>(
                            message.data.decodeToString(),
                        )
                    }

                    BizServiceCmd.USER_SERVICE_CMD_USER_FOLLOW_RESPONSE -> {
                        TapJson.json.decodeFromString<RealtimeFollowMessage>(message.data.decodeToString())
                    }

                    BizServiceCmd.USER_SERVICE_CMD_NEW_FRIEND_RESPONSE -> {
                        TapJson.json.decodeFromString<RealtimeNewFriendMessage>(
                            message.data.decodeToString(),
                        )
                    }

                    BizServiceCmd.CHAT_SERVICE_CMD_NOTIFICATION_MUTE_SYNC -> {
                        TapJson.json.decodeFromString<RealtimeMuteMessage>(message.data.decodeToString())
                    }

                    else -> null
                }
            }

            is RawSubScribeMessage -> {
                // Both lookups run before branching, but the command type is only read on the
                // success path.
                val code = BifrostErrorCode.from(message.errorCode)
                val type = BifrostCmdType.from(message.serviceCmd)
                when (code) {
                    BifrostErrorCode.ERROR_SUCCESS -> {
                        // A success code gives a subscribe-success message only for a
                        // request-message command. A success with any other command type returns
                        // null, so plain acknowledgements are not passed on.
                        if (type == BifrostCmdType.CMD_REQUEST_MESSAGE) {
                            SubScribeSuccessMessage(
                                serviceName = message.serviceName,
                                serviceCmd = message.serviceCmd,
                            )
                        } else {
                            null
                        }
                    }

                    // Each error branch below builds a message from the same two fields,
                    // serviceName and serviceCmd. The type of the message is the only thing that
                    // tells the error codes apart.
                    BifrostErrorCode.ERROR_SYSTEM_ERROR -> {
                        SystemErrorMessage(
                            message.serviceName,
                            message.serviceCmd,
                        )
                    }

                    BifrostErrorCode.ERROR_SYSTEM_BUSY -> {
                        SystemBusyMessage(
                            message.serviceName,
                            message.serviceCmd,
                        )
                    }

                    BifrostErrorCode.ERROR_SERVICE_ERROR -> {
                        ServiceErrorMessage(
                            message.serviceName,
                            message.serviceCmd,
                        )
                    }

                    BifrostErrorCode.ERROR_INVALID_REQUEST -> {
                        InvalidRequestMessage(
                            serviceName = message.serviceName,
                            serviceCmd = message.serviceCmd,
                        )
                    }

                    BifrostErrorCode.ERROR_INVALID_TOKEN -> {
                        InvalidTokenMessage(message.serviceName, message.serviceCmd)
                    }

                    // UNRECOGNIZED is a listed code and gives its own message instead of null.
                    // Only codes missing from this when reach the else.
                    BifrostErrorCode.UNRECOGNIZED -> {
                        UnrecognizedMessage(
                            message.serviceName,
                            message.serviceCmd,
                        )
                    }

                    BifrostErrorCode.ERROR_SERVICE_UNAVAILABLE -> {
                        ServiceUnavailableMessage(
                            message.serviceName,
                            message.serviceCmd,
                        )
                    }

                    BifrostErrorCode.ERROR_DEADLINE_EXCEEDED -> {
                        DeadlineExceededMessage(
                            serviceName = message.serviceName,
                            serviceCmd = message.serviceCmd,
                        )
                    }

                    // A connection-closed code comes back as a DisconnectMessage, so callers can
                    // handle a closed link through the same path as other status messages.
                    BifrostErrorCode.ERROR_CONNECTION_CLOSED -> {
                        DisconnectMessage(
                            message.serviceName,
                            message.serviceCmd,
                        )
                    }

                    else -> null
                }
            }

            else -> null
        }
    }
}
