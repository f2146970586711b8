/*
 * Shared binding for message rows. bindData fills the optional avatar and send-state views common
 * to all rows, then lets the subclass fill the rest through bind. The optional views are looked up
 * once, at construction, and any the layout lacks are skipped. Helpers set text, load images with
 * Glide and fill card rows, while callers wire long presses and message clicks through the two
 * listener setters.
 */
package com.taptap.sdk.relation.internal.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.MessageSendParams

/**
 * A message row. Rows whose layout has `message_content` take long presses there (the view is
 * then the popup's anchor); receiver rows show the sender's avatar in `message_avatar`, sender
 * rows a pending or failed send in `message_send_state`.
 */
internal abstract class BaseMessageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val content: View? = itemView.findViewById(R.id.message_content)
    private val avatar: ImageView? = itemView.findViewById(R.id.message_avatar)
    private val sendState: TextView? = itemView.findViewById(R.id.message_send_state)
    var messageClickListener: ((View, Int) -> Unit)? = null
        private set

    fun bindData(message: MessageItem, position: Int) {
        avatar?.let { loadImage(it, message.sender.avatar, circle = true) }
        sendState?.let {
            val state = message.sendParams.sendState
            // Success hides the label and every other state shows it. The failed text and color
            // appear only for the failed state, and the pending text otherwise.
            it.visibility = if (state == MessageSendParams.SEND_STATE_SUCCESS) View.GONE else View.VISIBLE
            val failed = state == MessageSendParams.SEND_STATE_FAILED
            it.text = if (failed) "发送失败" else "发送中"
            it.setTextColor(it.context.getColor(if (failed) R.color.relation_msg_badge else R.color.relation_msg_text_secondary))
        }
        // Runs after the shared views, so a subclass can still change them.
        bind(message)
    }

    protected abstract fun bind(message: MessageItem)

    fun bindLongClickListener(l: (view: View, position: Int) -> Unit) {
        content?.setOnLongClickListener {
            // Reads the position at press time, so it follows moves and may be NO_POSITION while
            // the row is being removed.
            l(it, bindingAdapterPosition)
            true
        }
    }

    fun bindMessageClickListener(l: (View, Int) -> Unit) {
        // Only stored; nothing in this class invokes it.
        messageClickListener = l
    }

    fun setText(id: Int, text: CharSequence) {
        itemView.findViewById<TextView>(id)?.text = text
    }

    fun loadImage(view: ImageView, url: String, circle: Boolean = false) {
        // An empty url becomes a null model, so Glide starts no load for it.
        val request = Glide.with(view).load(url.ifEmpty { null })
            .placeholder(R.drawable.relation_msg_image_placeholder)
        (if (circle) request.circleCrop() else request).into(view)
    }

    /** Fills a card row: `message_title`, `message_desc` and `message_image`, and its click. */
    fun bindCard(title: String, desc: String, imageUrl: String, onClick: () -> Unit) {
        setText(R.id.message_title, title)
        setText(R.id.message_desc, desc)
        itemView.findViewById<ImageView>(R.id.message_image)?.let { loadImage(it, imageUrl) }
        // Replaces any click listener set earlier on this holder, which matters when rows are
        // recycled.
        content?.setOnClickListener { onClick() }
    }
}
