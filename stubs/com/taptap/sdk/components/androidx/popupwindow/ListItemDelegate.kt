/*
 * Stand-in for the components library's list popup content: a vertical list of items, each drawn
 * by the first item delegate that takes it.
 */
package com.taptap.sdk.components.androidx.popupwindow

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class ListItemDelegate private constructor(
    private val delegates: List<ItemDelegate>,
    private val items: List<Any>,
) : CommonPopupWindow.Delegate {

    /** Draws the items it takes. */
    interface ItemDelegate {
        fun isFor(item: Any): Boolean
        fun onCreateView(parent: ViewGroup, item: Any): View
    }

    /** An item that names the delegate drawing it when none given to [Builder.use] takes it. */
    interface Item {
        val delegate: ItemDelegate
    }

    class Builder {
        private val delegates = ArrayList<ItemDelegate>()
        private var items: List<Any> = emptyList()

        /** [block] gives one item delegate, a list of them, or nothing. */
        fun use(block: () -> Any?) = apply {
            when (val used = block()) {
                is ItemDelegate -> delegates += used
                is Iterable<*> -> delegates += used.filterIsInstance<ItemDelegate>()
            }
        }

        fun setItems(items: List<Any>) = apply { this.items = items }

        fun build() = ListItemDelegate(delegates.toList(), items)
    }

    override fun onCreateView(context: Context): View {
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        items.forEach { item ->
            val delegate = delegates.firstOrNull { it.isFor(item) } ?: (item as? Item)?.delegate
            delegate?.let { list.addView(it.onCreateView(list, item)) }
        }
        return list
    }
}
