/*
 * Part of the local server stand-in (see LocalServer): the IM push channel, a WebSocket server on
 * 127.0.0.1 speaking the frames that IMManager (the IM transport stand-in) documents. A connection
 * that subscribes with a token the server issued gets every push.
 */
package com.syvora.localserver

import com.taptap.sdk.bifrost.internal.cmd.BifrostCmdType
import com.taptap.sdk.bifrost.internal.cmd.BizServiceCmd
import com.taptap.sdk.bifrost.internal.error.BifrostErrorCode
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

internal class ImChannel : WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {

    val tokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val subscribers = ConcurrentHashMap<WebSocket, String>()
    private val started = CountDownLatch(1)

    fun startAndWait() {
        isReuseAddr = true
        start()
        started.await(10, TimeUnit.SECONDS)
    }

    val url: String
        get() = "ws://127.0.0.1:$port/im"

    fun push(cmd: BizServiceCmd, payload: JsonElement) {
        subscribers.forEach { (connection, service) ->
            // a connection that is closing gets nothing
            runCatching {
                connection.send(buildJsonObject {
                    put("op", "push")
                    put("service", service)
                    put("cmd", cmd.code)
                    put("data", payload.toString())
                }.toString())
            }
        }
        TapLogger.logi(TAG, "push ${cmd.name} to ${subscribers.size}: $payload")
    }

    override fun onMessage(connection: WebSocket, message: String) {
        val frame = runCatching { TapJson.json.parseToJsonElement(message).jsonObject }.getOrNull() ?: return
        if (frame.str("op") != "subscribe") return
        val service = frame.str("service")
        val code = if (frame.str("token") in tokens) {
            subscribers[connection] = service
            BifrostErrorCode.ERROR_SUCCESS
        } else {
            BifrostErrorCode.ERROR_INVALID_TOKEN
        }
        connection.send(buildJsonObject {
            put("op", "subscribe")
            put("service", service)
            put("cmd", BifrostCmdType.CMD_REQUEST_MESSAGE.code)
            put("error_code", code.code)
        }.toString())
    }

    override fun onOpen(connection: WebSocket, handshake: ClientHandshake) {}

    override fun onClose(connection: WebSocket, code: Int, reason: String?, remote: Boolean) {
        subscribers.remove(connection)
    }

    override fun onError(connection: WebSocket?, ex: Exception) {
        TapLogger.loge(TAG, "IM channel error", ex)
    }

    override fun onStart() {
        started.countDown()
    }

    private companion object {
        const val TAG = "LocalServer"
    }
}
