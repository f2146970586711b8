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

    init {
        inflate(context, R.layout.relation_msg_widget_empty_tips, this)
        tips = findViewById(R.id.empty_tips_text)
        setTipsType(1)
    }

    fun setTipsType(type: Int) {
        tips.text = if (type == 2) "没有找到相关好友" else "暂无好友，快去 TapTap 添加好友吧"
    }

    fun show() = visible()

    fun hide() = gone()

    /** The pages call it when they come back; the text already follows setTipsType. */
    fun onResume() {}
}
