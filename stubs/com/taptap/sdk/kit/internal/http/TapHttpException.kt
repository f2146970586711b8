/* Stand-in for the SDK kit's HTTP errors (com.taptap.sdk.kit). */
package com.taptap.sdk.kit.internal.http

import kotlinx.serialization.Serializable

open class TapHttpException(message: String, cause: Throwable? = null) : Exception(message, cause) {

    /** The server answered with success=false; [error] is its error body. */
    class ServerError(val httpCode: Int, val error: TapServerError) :
        TapHttpException(error.msg ?: "HTTP $httpCode")
}

@Serializable
data class TapServerError(
    val code: Int = 0,
    val msg: String? = null,
    val error: String? = null,
)
