package com.taptap.sdk.license.extensions

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

private val asyncExecutor = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "TapLicense").apply { isDaemon = true }
}

internal fun runAsync(block: () -> Unit) {
    asyncExecutor.execute(block)
}

/** Runs at once when already on the main thread, else posts to it. */
internal fun runOnMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        Handler(Looper.getMainLooper()).post(block)
    }
}

/** "A9:99:C3:..." : upper-case hex, two digits a byte, colon-separated. */
internal fun byte2HexFormatted(bytes: ByteArray): String? =
    bytes.joinToString(":") { String.format("%02X", it.toInt() and 0xff) }
