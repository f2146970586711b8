package com.taptap.sdk.relation.internal.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R

/**
 * A search field: focusing it starts a search, typing reports the keyword, "取消" (when enabled)
 * ends the search.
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
        edit.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) startSearching() }
        edit.setOnClickListener { startSearching() }
        edit.doAfterTextChanged {
            if (isSearching) callback?.onKeywordChange(it?.toString().orEmpty())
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
