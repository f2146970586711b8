package com.taptap.sdk.relation.internal.ui.input

import android.graphics.Rect
import android.view.ViewTreeObserver
import android.view.Window
import com.taptap.sdk.relation.internal.TapRelationInternal

/**
 * Watches a window's visible frame and reports the keyboard to TapRelationInternal: shown and
 * hidden on each change of state, and the height below the visible frame whenever it changes.
 * totalBottomHeight is everything under the visible frame (navigation bar included);
 * keyboardHeight is the same while a keyboard is up and 0 otherwise.
 */
internal class KeyboardObserver(private val window: Window) {
    private var lastBottomHeight = -1
    private var keyboardShown = false

    private val listener = ViewTreeObserver.OnGlobalLayoutListener { check() }

    init {
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    private fun check() {
        val decor = window.decorView
        val frame = Rect()
        decor.getWindowVisibleDisplayFrame(frame)
        val screenHeight = decor.rootView.height
        if (screenHeight <= 0) return
        val bottomHeight = (screenHeight - frame.bottom).coerceAtLeast(0)
        if (bottomHeight == lastBottomHeight) return
        lastBottomHeight = bottomHeight
        // Anything taller than a sixth of the screen is a keyboard, not a navigation bar.
        val shown = bottomHeight > screenHeight / 6
        TapRelationInternal.notifyKeyboardHeightChange(bottomHeight, if (shown) bottomHeight else 0)
        if (shown != keyboardShown) {
            keyboardShown = shown
            if (shown) TapRelationInternal.notifyKeyboardShow() else TapRelationInternal.notifyKeyboardHidden()
        }
    }

    fun release() {
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
