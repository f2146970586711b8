/*
 * Stand-in for the SDK kit's HTTP request API (com.taptap.sdk.kit): a module's net entry builds
 * requests; the base URL is the one the system property "taptap.http.base" names (the local server
 * sets it).
 */
package com.taptap.sdk.kit.internal.http

import kotlinx.serialization.json.JsonElement

class TapNetApi {

    fun get(path: String) = TapHttpRequest("GET", path)

    fun post(path: String) = TapHttpRequest("POST", path)

    companion object {
        const val BASE_URL_PROPERTY = "taptap.http.base"
    }
}

class TapHttpRequest(val method: String, val path: String) {

    val queries = LinkedHashMap<String, String>()
    var body: JsonElement? = null
        private set
    val backoffHandler = TapHttpBackoffHandler()

    fun addQuery(key: String, value: String) = apply { queries[key] = value }

    /** Sends [body] as the JSON request body. */
    fun jsonBody(body: JsonElement) = apply { this.body = body }
}

/** Waits before each retry: [initialDelayMs], doubled each time, for at most [maxRetries] retries. */
class TapHttpBackoffHandler(val maxRetries: Int = 2, private val initialDelayMs: Long = 200) {

    fun delayBefore(retry: Int): Long = initialDelayMs shl (retry - 1)
}
