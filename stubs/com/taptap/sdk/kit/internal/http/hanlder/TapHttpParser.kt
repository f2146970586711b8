/*
 * Stand-in for the SDK kit's response parsers (com.taptap.sdk.kit). The SDK default reads the
 * envelope {"success": Boolean, "data": ...}: on success it hands "data" to the block, otherwise
 * it fails with TapHttpException.ServerError carrying "data" as the error.
 */
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.TapServerError
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

interface TapHttpParser<T> {

    fun parse(httpCode: Int, body: String): T

    class SdkDefaultParser<T>(private val block: (JsonElement) -> T) : TapHttpParser<T> {

        override fun parse(httpCode: Int, body: String): T {
            val envelope = TapJson.json.parseToJsonElement(body).jsonObject
            val data = envelope["data"] ?: JsonNull
            if (envelope["success"]?.jsonPrimitive?.boolean != true) {
                val error = runCatching { TapJson.json.decodeFromJsonElement(TapServerError.serializer(), data) }
                    .getOrDefault(TapServerError(code = httpCode))
                throw TapHttpException.ServerError(httpCode, error)
            }
            return block(data)
        }
    }
}
