/*
 * Stand-in for the components library's popup window builder: a PopupWindow whose content view
 * comes from a delegate.
 */
package com.taptap.sdk.components.androidx.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

class CommonPopupWindow private constructor() {

    /** Makes the popup's content. */
    interface Delegate {
        fun onCreateView(context: Context): View
    }

    class Builder(private val context: Context) {
        private var delegate: Delegate? = null
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT

        fun setDelegate(delegate: Delegate) = apply { this.delegate = delegate }

        fun setWidth(width: Int) = apply { this.width = width }

        fun setHeight(height: Int) = apply { this.height = height }

        fun build(): PopupWindow {
            val content = delegate?.onCreateView(context) ?: View(context)
            return PopupWindow(content, width, height, true).apply {
                // A background lets an outside touch or back dismiss it.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                isOutsideTouchable = true
            }
        }
    }
}
