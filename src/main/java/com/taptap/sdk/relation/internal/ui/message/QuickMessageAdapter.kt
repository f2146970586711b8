/*
 * Binds quick replies from the base adapter's dataSet into text rows and reports each tap to one
 * listener.
 */
package com.taptap.sdk.relation.internal.ui.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseAdapter
import com.taptap.sdk.relation.internal.model.QuickMessage

/**
 * The row of quick replies above the input; a tap hands the message to the listener.
 */
internal class QuickMessageAdapter(fragment: Fragment? = null) :
    BaseAdapter<QuickMessage, QuickMessageAdapter.ViewHolder>(fragment) {
    /**
     * Only one listener is kept; a later call replaces it, and taps are ignored while it is unset.
     */
    private var listener: OnQuickMessageItemClickListener? = null

    fun setOnItemClickListener(listener: OnQuickMessageItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.relation_msg_item_quick_message, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val quickMessage = dataSet[position]
        // The text field is shown when it is non-empty, otherwise the contents.
        holder.text.text = quickMessage.text.ifEmpty { quickMessage.contents }
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so it reflects later moves; it is NO_POSITION if
            // the row is no longer bound to the adapter.
            listener?.onQuickMessageClick(quickMessage, holder.bindingAdapterPosition)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.quick_message_text)
    }
}
