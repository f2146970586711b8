/*
 * Builds popup list rows holding a single title for Text items. isFor matches only Text, and
 * clicking a row runs that item's onClick.
 */
package com.taptap.sdk.relation.internal.ui.widgets.popupwindow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.taptap.sdk.components.androidx.popupwindow.ListItemDelegate
import com.taptap.sdk.relation.R

/** A popup row with a title; a tap runs [Text.onClick]. */
internal class TextItemDelegate : ListItemDelegate.ItemDelegate {
    class Text(val title: String, val onClick: () -> Unit) : ListItemDelegate.Item {
        /**
         * Each read makes a fresh delegate that holds no state.
         */
        override val delegate get() = TextItemDelegate()
    }

    override fun isFor(item: Any) = item is Text

    override fun onCreateView(parent: ViewGroup, item: Any): View {
        // Any item other than Text throws ClassCastException here. isFor is the check that keeps
        // this from happening.
        item as Text
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.relation_msg_popup_item_text, parent, false)
        view.findViewById<TextView>(R.id.popup_item_title).text = item.title
        view.setOnClickListener { item.onClick() }
        return view
    }
}
