// View binding for res/layout/layout_portrait_chat_bottom.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R

/**
 * Binds the bottom bar of the portrait chat under a LinearLayout root: emoji and more-action
 * icons, an action container, the input EditText, a quick-message RecyclerView and a send button.
 */
internal class LayoutPortraitChatBottomBinding private constructor(
    val root: LinearLayout,
    val portraitChatEmojiIcon: ImageView,
    val portraitChatInputActionContainer: FrameLayout,
    val portraitChatInputEdit: EditText,
    val portraitChatMoreActionIcon: ImageView,
    val portraitChatQuickMessageRv: RecyclerView,
    val portraitChatSendButton: TextView
) {
    companion object {
        /**
         * Lets the bar be inflated on its own, outside FragmentPortraitChatBinding.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutPortraitChatBottomBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutPortraitChatBottomBinding {
            // The view is added after inflating, so the return value is this bar's root rather
            // than parent.
            val root = inflater.inflate(R.layout.layout_portrait_chat_bottom, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * FragmentPortraitChatBinding passes the view with id bottom here. That view, the included
         * layout's root, must be a LinearLayout, or the cast throws ClassCastException.
         */
        @JvmStatic
        fun bind(rootView: View): LayoutPortraitChatBottomBinding = LayoutPortraitChatBottomBinding(
            rootView as LinearLayout,
            rootView.findViewById<ImageView>(R.id.portrait_chat_emoji_icon) ?: missing(rootView, R.id.portrait_chat_emoji_icon),
            rootView.findViewById<FrameLayout>(R.id.portrait_chat_input_action_container) ?: missing(rootView, R.id.portrait_chat_input_action_container),
            rootView.findViewById<EditText>(R.id.portrait_chat_input_edit) ?: missing(rootView, R.id.portrait_chat_input_edit),
            rootView.findViewById<ImageView>(R.id.portrait_chat_more_action_icon) ?: missing(rootView, R.id.portrait_chat_more_action_icon),
            rootView.findViewById<RecyclerView>(R.id.portrait_chat_quick_message_rv) ?: missing(rootView, R.id.portrait_chat_quick_message_rv),
            rootView.findViewById<TextView>(R.id.portrait_chat_send_button) ?: missing(rootView, R.id.portrait_chat_send_button)
        )
    }
}

/**
 * Throws rather than returns: its Nothing type lets each lookup use it on the right of ?: while
 * the field type stays non-null.
 */
private fun missing(rootView: View, id: Int): Nothing =
    throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
