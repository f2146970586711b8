/*
 * Stand-in for the SDK kit's HTTP call (com.taptap.sdk.kit): sends the request with
 * HttpURLConnection to the base URL of the system property "taptap.http.base", signed with the
 * signed-in account's token (header "Authorization: Bearer <kid>") when there is one, parses the
 * answer and retries as the retry policy says.
 */
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.TapHttpRequest
import com.taptap.sdk.kit.internal.http.TapNetApi
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class TapHttpCall<T>(
    private val request: TapHttpRequest,
    private val parser: TapHttpParser<T>,
    private val retry: TapHttpRetry,
) {

    suspend fun enqueueResult(): Result<T> = withContext(Dispatchers.IO) {
        var attempt = 0
        var result = runCatching { execute() }
        while (result.isFailure) {
            val error = result.exceptionOrNull()!!
            val wait = retry.delayBeforeRetry(++attempt, error) ?: break
            TapLogger.logw(TAG, "${request.method} ${request.path} failed (${error.message}), retry $attempt in $wait ms")
            delay(wait)
            result = runCatching { execute() }
        }
        result
    }

    private fun execute(): T {
        val base = System.getProperty(TapNetApi.BASE_URL_PROPERTY)
            ?: throw IOException("no server: system property ${TapNetApi.BASE_URL_PROPERTY} is not set")
        val query = request.queries.entries.joinToString("&") { (key, value) ->
            "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
        }
        val url = URL(base.trimEnd('/') + request.path + if (query.isEmpty()) "" else "?$query")
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            accessTokenKid()?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            request.body?.let { body ->
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            val text = stream?.use { it.readBytes().decodeToString() }.orEmpty()
            TapLogger.logd(TAG, "${request.method} $url -> $code")
            return parser.parse(code, text)
        } finally {
            connection.disconnect()
        }
    }

    private fun accessTokenKid(): String? =
        (ServiceManagerComponent.services[LoginService::class.java] as? LoginService)
            ?.getCurrentTapAccount()?.accessToken?.kid

    private companion object {
        const val TAG = "TapHttp"
    }
}
