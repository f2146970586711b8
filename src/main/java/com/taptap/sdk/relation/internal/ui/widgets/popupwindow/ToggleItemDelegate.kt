/*
 * Builds popup list rows with a title and a switch for Toggle items. The switch starts at isOn and
 * reports each later change through onToggle.
 */
package com.taptap.sdk.relation.internal.ui.widgets.popupwindow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.taptap.sdk.components.androidx.popupwindow.ListItemDelegate
import com.taptap.sdk.relation.R

/** A popup row with a title and a switch; each flip calls [Toggle.onToggle] with the new state. */
internal class ToggleItemDelegate : ListItemDelegate.ItemDelegate {
    class Toggle(val title: String, val isOn: Boolean, val onToggle: (Boolean) -> Unit) :
        ListItemDelegate.Item {
        /**
         * Each read makes a new delegate that holds no state.
         */
        override val delegate get() = ToggleItemDelegate()
    }

    override fun isFor(item: Any) = item is Toggle

    override fun onCreateView(parent: ViewGroup, item: Any): View {
        item as Toggle
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.relation_msg_popup_item_toggle, parent, false)
        view.findViewById<TextView>(R.id.popup_item_title).text = item.title
        val switch = view.findViewById<CompoundButton>(R.id.popup_item_switch)
        // Set before the listener is attached, so the starting state is not reported as a change.
        switch.isChecked = item.isOn
        switch.setOnCheckedChangeListener { _, isChecked -> item.onToggle(isChecked) }
        // A tap anywhere on the row flips the switch, which fires the same listener. Both row taps
        // and switch taps therefore reach onToggle.
        view.setOnClickListener { switch.toggle() }
        return view
    }
}
