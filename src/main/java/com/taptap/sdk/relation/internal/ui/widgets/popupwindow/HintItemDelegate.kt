/*
 * Builds popup list rows holding a title and a hint for Hint items. The popup list picks this
 * delegate through isFor or through an item's delegate, and clicking a row runs the item's goTo.
 */
package com.taptap.sdk.relation.internal.ui.widgets.popupwindow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.taptap.sdk.components.androidx.popupwindow.ListItemDelegate
import com.taptap.sdk.relation.R

/** A popup row with a title and a hint on where it leads; a tap runs [Hint.goTo]. */
internal class HintItemDelegate : ListItemDelegate.ItemDelegate {
    class Hint(val title: String, val hint: String, val goTo: () -> Unit) :
        ListItemDelegate.Item {
        /**
         * Each read makes a new delegate; the delegate holds no state.
         */
        override val delegate get() = HintItemDelegate()
    }

    override fun isFor(item: Any) = item is Hint

    override fun onCreateView(parent: ViewGroup, item: Any): View {
        // Callers must pass a Hint, which isFor checks. Any other item throws ClassCastException
        // here.
        item as Hint
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.relation_msg_popup_item_hint, parent, false)
        view.findViewById<TextView>(R.id.popup_item_title).text = item.title
        view.findViewById<TextView>(R.id.popup_item_hint).text = item.hint
        view.setOnClickListener { item.goTo() }
        return view
    }
}
