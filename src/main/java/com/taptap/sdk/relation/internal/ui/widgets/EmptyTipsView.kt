package com.taptap.sdk.relation.internal.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R

/**
 * The tips shown in place of an empty list: type 1 no friends yet, type 2 no search result.
 */
internal class EmptyTipsView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : FrameLayout(context, attributeSet) {
    private val tips: TextView
    private var tipsType = 1

    init {
        inflate(context, R.layout.relation_msg_widget_empty_tips, this)
        tips = findViewById(R.id.empty_tips_text)
        showTips()
    }

    fun setTipsType(type: Int) {
        tipsType = type
        showTips()
    }

    fun show() = visible()

    fun hide() = gone()

    /** Shows the tips again when the page comes back, e.g. after the type changed off screen. */
    fun onResume() = showTips()

    private fun showTips() {
        tips.text = if (tipsType == 2) "没有找到相关好友" else "暂无好友，快去 TapTap 添加好友吧"
    }
}
