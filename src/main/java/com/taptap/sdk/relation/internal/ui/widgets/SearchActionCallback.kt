/*
 * Events a search field reports: search started, keyword changed, and cancel along with its field.
 */
package com.taptap.sdk.relation.internal.ui.widgets

import android.widget.EditText

internal interface SearchActionCallback {
    fun onStartSearching()
    fun onKeywordChange(keyword: String)
    fun onCancelSearch(edit: EditText)
}
