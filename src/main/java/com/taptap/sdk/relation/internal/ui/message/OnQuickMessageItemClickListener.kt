/*
 * Receives a tapped quick reply together with its adapter position.
 */
package com.taptap.sdk.relation.internal.ui.message

import com.taptap.sdk.relation.internal.model.QuickMessage

internal interface OnQuickMessageItemClickListener {
    fun onQuickMessageClick(quickMessage: QuickMessage, position: Int)
}
