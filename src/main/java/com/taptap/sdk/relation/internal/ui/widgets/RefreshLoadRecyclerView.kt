package com.taptap.sdk.relation.internal.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView

/**
 * A list that asks for more at its ends: reaching or pulling past the top calls the refresh action,
 * the bottom the load-more action. Each fires once until finishRefresh / finishLoadMore.
 */
internal class RefreshLoadRecyclerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : RecyclerView(context, attributeSet) {
    private var refreshEnable = false
    private var loadMoreEnable = false
    private var refreshing = false
    private var loadingMore = false
    private var onRefresh: (() -> Unit)? = null
    private var onLoadMore: (() -> Unit)? = null
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setActionEnable(enableLoadMore: Boolean = false, refreshEnable: Boolean = false) {
        this.loadMoreEnable = enableLoadMore
        this.refreshEnable = refreshEnable
    }

    fun setOnRefresh(action: () -> Unit) {
        onRefresh = action
    }

    fun setOnLoadMore(action: () -> Unit) {
        onLoadMore = action
    }

    fun finishRefresh() {
        refreshing = false
    }

    /** With no more to load, load-more stays off until enabled again. */
    fun finishLoadMore(hasMore: Boolean) {
        loadingMore = false
        loadMoreEnable = hasMore
    }

    private fun refresh() {
        if (refreshEnable && !refreshing && onRefresh != null) {
            refreshing = true
            onRefresh?.invoke()
        }
    }

    private fun loadMore() {
        if (loadMoreEnable && !loadingMore && onLoadMore != null) {
            loadingMore = true
            onLoadMore?.invoke()
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        if (dy < 0 && !canScrollVertically(-1)) refresh()
        if (dy > 0 && !canScrollVertically(1)) loadMore()
    }

    // A list too short to scroll still answers a pull at either end.
    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = e.y
            MotionEvent.ACTION_MOVE -> {
                val pulled = e.y - downY
                if (pulled > touchSlop && !canScrollVertically(-1)) refresh()
                if (pulled < -touchSlop && !canScrollVertically(1)) loadMore()
            }
        }
        return super.dispatchTouchEvent(e)
    }
}
