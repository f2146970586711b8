/*
 * Stand-in for the IM transport (com.taptap.sdk.bifrost): one WebSocket channel. On connect it
 * subscribes to the service with the token; every frame from the server becomes a raw message
 * (RawSubScribeMessage for the subscription result and for a lost connection, RawReceivedMessage
 * for a push), each registered convertor converts it, and each non-null result goes to every
 * listener, on the channel's thread.
 *
 * Frames (JSON text):
 *   client -> server  {"op":"subscribe","service":String,"token":String}
 *   server -> client  {"op":"subscribe","service":String,"cmd":BifrostCmdType.code,"error_code":BifrostErrorCode.code}
 *   server -> client  {"op":"push","service":String,"cmd":BizServiceCmd.code,"data":String (payload JSON)}
 */
package com.taptap.sdk.bifrost.internal

import com.taptap.sdk.bifrost.internal.cmd.BifrostCmdType
import com.taptap.sdk.bifrost.internal.convert.MessageConvertor
import com.taptap.sdk.bifrost.internal.error.BifrostErrorCode
import com.taptap.sdk.bifrost.internal.messages.RawReceivedMessage
import com.taptap.sdk.bifrost.internal.messages.RawSubScribeMessage
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

class IMManager private constructor() {

    private val convertors = CopyOnWriteArrayList<MessageConvertor>()
    private val listeners = CopyOnWriteArrayList<(Message) -> Unit>()
    private var client: WebSocketClient? = null

    fun registerConvertor(convertor: MessageConvertor) {
        convertors.addIfAbsent(convertor)
    }

    fun addMessageListener(listener: (Message) -> Unit) {
        listeners.addIfAbsent(listener)
    }

    fun removeMessageListener(listener: (Message) -> Unit) {
        listeners.remove(listener)
    }

    @Synchronized
    fun connect(serviceName: String, url: String, token: String) {
        disconnect()
        TapLogger.logi(TAG, "connect $serviceName $url")
        client = object : WebSocketClient(URI(url)) {
            override fun onOpen(handshake: ServerHandshake) {
                send(buildJsonObject {
                    put("op", JsonPrimitive("subscribe"))
                    put("service", JsonPrimitive(serviceName))
                    put("token", JsonPrimitive(token))
                }.toString())
            }

            override fun onMessage(text: String) {
                val frame = runCatching { TapJson.json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return
                val cmd = frame["cmd"]?.jsonPrimitive?.int ?: return
                when (frame["op"]?.jsonPrimitive?.content) {
                    "subscribe" -> dispatch(
                        RawSubScribeMessage(serviceName, cmd, frame["error_code"]?.jsonPrimitive?.int ?: -1)
                    )
                    "push" -> dispatch(
                        RawReceivedMessage(cmd, frame["data"]?.jsonPrimitive?.content.orEmpty().encodeToByteArray())
                    )
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                TapLogger.logi(TAG, "closed $code $reason")
                if (isCurrent(this)) {
                    dispatch(
                        RawSubScribeMessage(
                            serviceName,
                            BifrostCmdType.CMD_REQUEST_MESSAGE.code,
                            BifrostErrorCode.ERROR_CONNECTION_CLOSED.code
                        )
                    )
                }
            }

            override fun onError(ex: Exception) {
                TapLogger.loge(TAG, "channel error", ex)
            }
        }.also { it.connect() }
    }

    @Synchronized
    fun disconnect() {
        val current = client ?: return
        client = null
        current.close()
    }

    @Synchronized
    private fun isCurrent(candidate: WebSocketClient) = client === candidate

    private fun dispatch(raw: Message) {
        convertors.forEach { convertor ->
            val message = runCatching { convertor.convert(raw) }
                .onFailure { TapLogger.loge(TAG, "convert failed", it) }
                .getOrNull() ?: return@forEach
            listeners.forEach { it(message) }
        }
    }

    companion object {
        private const val TAG = "IMManager"
        private val manager by lazy { IMManager() }

        @JvmStatic
        fun getInstance(): IMManager = manager
    }
}
