/*
 * Stand-in for the IM transport's message types (com.taptap.sdk.bifrost): the raw push and
 * subscription result that IMManager hands to the convertors, and the status messages a convertor
 * makes of a subscription result.
 */
package com.taptap.sdk.bifrost.internal.messages

import com.taptap.sdk.bifrost.internal.Message

/** A push of business command [serviceCmd] (BizServiceCmd) with its payload. */
class RawReceivedMessage(val serviceCmd: Int, val data: ByteArray) : Message

/** The result [errorCode] (BifrostErrorCode) of channel command [serviceCmd] (BifrostCmdType). */
data class RawSubScribeMessage(val serviceName: String, val serviceCmd: Int, val errorCode: Int) : Message

data class SubScribeSuccessMessage(val serviceName: String, val serviceCmd: Int) : Message

data class SystemErrorMessage(val serviceName: String, val serviceCmd: Int) : Message

data class SystemBusyMessage(val serviceName: String, val serviceCmd: Int) : Message

data class ServiceErrorMessage(val serviceName: String, val serviceCmd: Int) : Message

data class InvalidRequestMessage(val serviceName: String, val serviceCmd: Int) : Message

data class InvalidTokenMessage(val serviceName: String, val serviceCmd: Int) : Message

data class UnrecognizedMessage(val serviceName: String, val serviceCmd: Int) : Message

data class ServiceUnavailableMessage(val serviceName: String, val serviceCmd: Int) : Message

data class DeadlineExceededMessage(val serviceName: String, val serviceCmd: Int) : Message

data class DisconnectMessage(val serviceName: String, val serviceCmd: Int) : Message
