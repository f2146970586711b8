package com.taptap.sdk.relation.internal.ui.message

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces message rows 12dp apart, with the same gap above the first and below the last.
 */
internal class MessageItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val space = (12 * view.resources.displayMetrics.density).toInt()
        val position = parent.getChildAdapterPosition(view)
        outRect.top = if (position == 0) space else space / 2
        outRect.bottom = if (position == state.itemCount - 1) space else space / 2
    }
}
