/*
 * Stand-in for the SDK kit's view and UI helpers (com.taptap.sdk.kit): visibility in both call
 * forms, orientation, debounced clicks, toasts and dp conversion.
 */
package com.taptap.sdk.kit.internal.extensions

import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import com.taptap.sdk.kit.internal.TapTapKit

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

@JvmName("goneView")
fun gone(view: View) = view.gone()

@JvmName("visibleView")
fun visible(view: View) = view.visible()

fun isLandscape(): Boolean =
    TapTapKit.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/** Drops a click that follows the last accepted one within [interval] ms. */
fun View.setDebounceClickListener(interval: Long = 500, listener: (View) -> Unit) {
    var last = -interval
    setOnClickListener {
        val now = SystemClock.uptimeMillis()
        if (now - last >= interval || now < last) {
            last = now
            listener(it)
        }
    }
}

fun showToast(text: String) {
    val show = { Toast.makeText(TapTapKit.context, text, Toast.LENGTH_SHORT).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
}

fun Float.toPx(): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, TapTapKit.context.resources.displayMetrics).toInt()
