/*
 * Stand-in for the rep module (com.taptap.sdk.rep): opens the given http(s) page in a view intent.
 * Codes to onRepFail: 1 URL_BLANK, 2 URL_MALFORMED (no http/https scheme or no host),
 * 3 NOT_INITIALIZED (before TapTapSdk.init).
 */
package com.taptap.sdk.rep

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.rep.internal.TapRepResultCallback

object TapTapRep {
    const val URL_BLANK = 1
    const val URL_MALFORMED = 2
    const val NOT_INITIALIZED = 3

    fun open(url: String, callback: TapRepResultCallback) {
        val uri = Uri.parse(url.trim())
        val context = TapTapKit.contextOrNull
        when {
            url.isBlank() -> callback.onRepFail(URL_BLANK, "url is blank")
            uri.scheme.orEmpty() !in listOf("http", "https") || uri.host.isNullOrEmpty() ->
                callback.onRepFail(URL_MALFORMED, "url is malformed: $url")
            context == null -> callback.onRepFail(NOT_INITIALIZED, "TapTapSdk is not initialized")
            else -> {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                callback.onRepSuccess()
            }
        }
    }
}
