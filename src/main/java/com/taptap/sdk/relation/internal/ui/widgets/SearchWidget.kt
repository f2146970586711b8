package com.taptap.sdk.relation.internal.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R

/**
 * A search field: tapping or typing starts a search, typing reports the keyword, "取消" (when
 * enabled) ends the search.
 */
internal class SearchWidget @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : FrameLayout(context, attributeSet) {
    private val edit: EditText
    private val cancel: TextView
    private var enableCancel = false
    private var callback: SearchActionCallback? = null

    var isSearching = false
        @JvmName("searching") get
        private set

    init {
        inflate(context, R.layout.relation_msg_widget_search, this)
        edit = findViewById(R.id.search_widget_edit)
        cancel = findViewById(R.id.search_widget_cancel)
        // A first tap only focuses the field, without a click, so the touch starts the search too.
        edit.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP) startSearching()
            false
        }
        edit.setOnClickListener { startSearching() }
        // Typing also starts a search when the field got its text without focus.
        edit.doAfterTextChanged {
            if (!isSearching && it.isNullOrEmpty()) return@doAfterTextChanged
            startSearching()
            callback?.onKeywordChange(it?.toString().orEmpty())
        }
        cancel.setOnClickListener {
            reset()
            callback?.onCancelSearch(edit)
        }
    }

    fun isSearching(): Boolean = isSearching

    fun setEnableCancel(enable: Boolean) {
        enableCancel = enable
    }

    fun setActionCallback(callback: SearchActionCallback) {
        this.callback = callback
    }

    /** Ends the search quietly: empty field, no focus, no cancel button. */
    fun reset() {
        isSearching = false
        edit.text.clear()
        edit.clearFocus()
        cancel.gone()
    }

    private fun startSearching() {
        if (isSearching) return
        isSearching = true
        if (enableCancel) cancel.visible()
        callback?.onStartSearching()
    }
}
