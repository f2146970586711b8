package com.taptap.sdk.relation.internal.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal fun Context.copyText2Clipboard(text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("message", text))
}

/** NO_POSITION when no row is fully shown, or the list is not laid out linearly. */
internal fun RecyclerView.findFirstFullyVisibleItemPosition(): Int =
    (layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
        ?: RecyclerView.NO_POSITION
