/*
 * Builds its view tree in code: init puts the title and message in a vertical LinearLayout, and
 * addButton or addView append below them in call order. Neither the back key nor a tap outside
 * dismisses the dialog.
 */
package com.taptap.sdk.license.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** A blocking license dialog: title, message, then its buttons or a progress view, one under another. */
class TapLicenseAlertDialog(context: Context, title: String, message: String) : Dialog(context) {

    private val content = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        val padding = dp(24)
        setPadding(padding, padding, padding, padding)
    }

    init {
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        content.addView(TextView(context).apply {
            text = title
            textSize = 18f
            setTypeface(typeface, Typeface.BOLD)
        })
        content.addView(TextView(context).apply {
            text = message
            textSize = 15f
            setPadding(0, dp(12), 0, dp(12))
        })
        setContentView(content)
    }

    fun addButton(text: String, icon: Drawable? = null, onClick: (TapLicenseAlertDialog) -> Unit) {
        content.addView(Button(context).apply {
            this.text = text
            icon?.let {
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to a
                // 32dp square first.
                it.setBounds(0, 0, dp(32), dp(32))
                setCompoundDrawables(it, null, null, null)
            }
            setOnClickListener { onClick(this@TapLicenseAlertDialog) }
        })
    }

    fun addView(view: View) {
        content.addView(view)
    }

    /**
     * Converts dp to pixels, truncating: at density 2.625, dp(24) is 63 and dp(32) is 84.
     */
    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).toInt()
}
