/*
 * Stand-in for the SDK kit's logger (com.taptap.sdk.kit): writes to Android's log.
 */
package com.taptap.sdk.kit.internal

import android.util.Log

object TapLogger {

    fun logd(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun logi(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun logw(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun loge(tag: String, msg: String? = null, throwable: Throwable? = null) {
        Log.e(tag, msg.orEmpty(), throwable)
    }
}

private const val TAG = "TapLogger"

fun logInfo(msg: String) = TapLogger.logi(TAG, msg)

fun logError(msg: String, t: Throwable) = TapLogger.loge(TAG, msg, t)
