/*
 * Holds a list of items for a RecyclerView and reports item exposure. Each holder attached to the
 * window reports its item, and checkVisibleItemsExposure re-reports every visible row on demand.
 * Reports are skipped while the given fragment is not resumed or is hidden.
 */
package com.taptap.sdk.relation.internal.base

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the items in [dataSet] and reports each item that comes into view, while the owning
 * fragment (if any) is shown.
 */
internal abstract class BaseAdapter<T, VH : RecyclerView.ViewHolder>(
    private val fragment: Fragment? = null
) : RecyclerView.Adapter<VH>() {
    val dataSet: MutableList<T> = ArrayList()

    var bindingRecyclerView: RecyclerView? = null
        private set

    /**
     * Replaces the whole list and refreshes every row.
     */
    open fun setData(list: List<T>) {
        dataSet.clear()
        dataSet.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dataSet.size

    open fun trackItemExposure(position: Int, item: T) {}

    /** Reports the items now on screen, e.g. when a hidden fragment is shown again. */
    fun checkVisibleItemsExposure() {
        // Only LinearLayoutManager and its subclasses are handled. With any other manager, or when
        // detached, nothing is reported.
        val manager = bindingRecyclerView?.layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return
        // The range is inclusive: first 2 and last 5 report 2, 3, 4 and 5, even for rows already
        // reported on attach.
        for (position in first..manager.findLastVisibleItemPosition()) {
            exposeAt(position)
        }
    }

    private fun exposeAt(position: Int) {
        val shown = fragment?.let { it.isResumed && !it.isHidden } ?: true
        // Drops NO_POSITION (-1) and positions beyond a list that changed since layout.
        if (shown && position in dataSet.indices) {
            trackItemExposure(position, dataSet[position])
        }
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        exposeAt(holder.bindingAdapterPosition)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        bindingRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        bindingRecyclerView = null
    }
}
