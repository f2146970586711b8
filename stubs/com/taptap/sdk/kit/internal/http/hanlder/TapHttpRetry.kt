/*
 * Stand-in for the SDK kit's retry policies (com.taptap.sdk.kit). The SDK default retries a
 * request that got no answer or a 5xx answer, waiting as the backoff handler says.
 */
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.http.TapHttpBackoffHandler
import com.taptap.sdk.kit.internal.http.TapHttpException
import java.io.IOException

interface TapHttpRetry {

    /** The delay before retry number [retry] (from 1) after [error], or null to give up. */
    fun delayBeforeRetry(retry: Int, error: Throwable): Long?

    class SdkDefault(private val backoffHandler: TapHttpBackoffHandler) : TapHttpRetry {

        override fun delayBeforeRetry(retry: Int, error: Throwable): Long? {
            val retriable = error is IOException ||
                (error is TapHttpException.ServerError && error.httpCode >= 500)
            return if (retriable && retry <= backoffHandler.maxRetries) backoffHandler.delayBefore(retry) else null
        }
    }
}
