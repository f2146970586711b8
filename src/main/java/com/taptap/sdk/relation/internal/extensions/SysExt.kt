/*
 * Holds shared helpers for the relation module. It launches coroutines on relationApiScope,
 * formats counts in Chinese units and durations as clock text, and opens the TapTap app or its web
 * fallback. Navigation picks a package name by region and checks whether that package is
 * installed. It then chooses a deep link or a web URL, adds a session-id placeholder and fills it
 * in before starting an ACTION_VIEW activity. The error helpers turn throwables into user-facing
 * messages, and a no-network notice takes priority over server text.
 */
package com.taptap.sdk.relation.internal.extensions

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.relationApiScope
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Formatter
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val PACKAGE_NAME_CN = "com.taptap"
const val PACKAGE_NAME_GLOBAL = "com.taptap.global"

/**
 * Runs the block on the IO dispatcher. The returned Job lets the caller cancel it.
 */
fun runAsync(block: suspend () -> Unit): Job {
    return relationApiScope.launch(Dispatchers.IO) {
        block.invoke()
    }
}

fun runOnMain(block: suspend () -> Unit): Job {
    return runOnMainWithDelay(block = block)
}

fun runOnMainWithDelay(delayMillis: Long = 0, block: suspend () -> Unit): Job {
    return relationApiScope.launch(Dispatchers.Main) {
        delay(delayMillis)
        block.invoke()
    }
}

/**
 * Unlike runOnMain, this suspends the caller until the block has finished on Main.
 */
suspend fun dispatchMain(block: suspend () -> Unit) {
    withContext(Dispatchers.Main) {
        block.invoke()
    }
}

/**
 * Example: 12345 becomes 1.2345 and formats as "1.2 万". 123456 becomes 12.3456, which is above 10,
 * so it formats as "12 万". The trim flag removes the space before the unit, and the trailing space
 * when the count is below 10000.
 */
fun Long.getCountCN(trim: Boolean = false): String {
    return when {
        this < 10000 -> if (trim) "$this" else "$this "
        this < 100000000 -> getNumberFormat(this / 10000.0, (if (trim) "" else " ") + "万")
        else -> getNumberFormat(this / 100000000.0, (if (trim) "" else " ") + "亿")
    }
}

private fun getNumberFormat(value: Double, unit: String) = getFormatValue(value) + unit

/**
 * Values above 10 drop their decimals, while values of 10 or less keep one decimal with HALF_UP
 * rounding. For example, 1.25 gives "1.3" and 3.0 gives "3", because "#.#" omits a trailing zero.
 */
private fun getFormatValue(value: Double): String {
    val format = when {
        value > 10 -> "#"
        else -> "#.#"
    }
    val df = DecimalFormat(format)
    df.roundingMode = RoundingMode.HALF_UP
    return df.format(value)
}

fun Long.formatTime(rounding: Boolean = true): String {
    // Only values from 1 ms up to just under 24 hours are formatted. Zero, negative values and a
    // day or more all give "00:00".
    if (this !in 1..86399999)
        return "00:00"
    // With rounding, 1500 ms becomes 2 s. Without it, the division truncates to 1 s.
    val totalSeconds = if (rounding) {
        (this / 1000f).roundToInt().toLong()
    } else {
        this / 1000
    }
    val seconds = totalSeconds % 60
    val minutes = totalSeconds / 60 % 60
    val hours = totalSeconds / 3600

    val mFormatBuilder = StringBuilder()
    val mFormatter = Formatter(mFormatBuilder, Locale.getDefault())

    // Example: 3723000 ms is 3723 s and gives "1:02:03". 65000 ms gives "01:05".
    return if (hours > 0) {
        mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
    } else {
        mFormatter.format("%02d:%02d", minutes, seconds).toString()
    }
}

fun isTapInstalled(): Boolean {
    // getPackageInfo throws when the package is absent, so a successful runCatching means the
    // package is installed.
    return runCatching {
        TapTapKit.context.packageManager.getPackageInfo(getTapPkgName(), 0) != null
    }.isSuccess
}

/**
 * TapTap 包名
 * 中文包名：com.taptap
 * 国际包名：com.taptap.global
 */
fun getTapPkgName(): String {
    return if (TapRelationInternal.region == RegionType.CN) PACKAGE_NAME_CN else PACKAGE_NAME_GLOBAL
}

fun goTapTap(targetUrl: String = "", targetUri: String = "", sessionId: String = "") {
    try {
        // If the app is installed, targetUri is preferred with a sess_id placeholder, then
        // targetUrl with utm_sid, then goTapUri. If it is not installed, targetUri is ignored.
        // Fallback URLs get no placeholder added, so they only receive an id if they already
        // contain {SID}.
        val url = if (isTapInstalled()) {
            if (targetUri.isEmpty()) {
                if (targetUrl.isEmpty()) {
                    TapRelationInternal.goTapUri
                } else {
                    targetUrl.appendSessionPlaceholder(true)
                }
            } else {
                targetUri.appendSessionPlaceholder()
            }
        } else {
            if (targetUrl.isEmpty()) {
                TapRelationInternal.goTapUrl
            } else {
                targetUrl.appendSessionPlaceholder(true)
            }
        }
        // Fill the session id placeholder, generating one when none is given
        val finalUrl = url.replace(
            "{SID}",
            sessionId.ifEmpty { generateSessionId() },
            ignoreCase = true
        )
        logInfo("goTapTap: url=$finalUrl")
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(finalUrl)
        // NEW_TASK is required because the activity is started from TapTapKit.context rather than
        // from an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        TapTapKit.context.startActivity(intent)
    } catch (e: Throwable) {
        showToast("跳转失败，请检查链接")
    }
}

/**
 * The URI is launched exactly as given. A failure is both shown as a toast and returned in the
 * Result.
 */
fun goGame(targetUri: String): Result<Unit> {
    return runCatching {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(targetUri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        TapTapKit.context.startActivity(intent)
    }.onFailure {
        showToast("跳转失败，请检查链接")
    }
}

/**
 * getQueryParameter returns the first value, so a repeated name keeps only its first value.
 */
fun Uri.getQueryMap(): Map<String, String> {
    return buildMap {
        queryParameterNames.forEach {
            getQueryParameter(it)?.let { value -> put(it, value) }
        }
    }
}

fun String.appendSessionPlaceholder(isWebUrl: Boolean = false): String {
    val urlWrapper = Uri.parse(this)
    val key = if (isWebUrl) {
        "utm_sid"
    } else {
        "sess_id"
    }
    val builder = urlWrapper.buildUpon()
    val value = if (urlWrapper.encodedQuery.isNullOrEmpty()) {
        "$key={SID}"
    } else {
        "${urlWrapper.encodedQuery}&$key={SID}"
    }
    return builder.encodedQuery(value).build().toString()
}

fun Throwable.getErrorMessage(backupErrorMessage: String = ""): String {
    var errorMessage = backupErrorMessage
    // The network check comes first, so being offline overrides any server message. A server error
    // replaces the backup message only when its msg is non-null.
    when {
        !NetworkUtil.isNetworkAvailable(TapTapKit.context) -> {
            errorMessage = "当前无网络连接"
        }
        this is TapHttpException.ServerError -> {
            error.msg?.let {
                errorMessage = it
            }
        }
    }
    return errorMessage
}

fun Throwable.toTapTapException(backupErrorMessage: String = ""): TapTapException {
    return TapTapException(getErrorMessage(backupErrorMessage))
}

/**
 * Compares the id against the clientId held by TapRelationInternal.
 */
fun isCurrentGame(clientId: String): Boolean {
    return clientId == TapRelationInternal.clientId
}
