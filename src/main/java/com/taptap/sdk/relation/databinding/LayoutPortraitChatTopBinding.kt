// View binding for res/layout/layout_portrait_chat_top.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.relation.R

/**
 * Typed handles to the chat top bar's root LinearLayout and its nine child views. The constructor
 * is private, so instances come only from bind, and every child field has already passed the null
 * check there.
 */
internal class LayoutPortraitChatTopBinding private constructor(
    val root: LinearLayout,
    val portraitChatBack: ImageView,
    val portraitChatFriendAvatar: ImageView,
    val portraitChatFriendGamingIcon: View,
    val portraitChatFriendName: TextView,
    val portraitChatFriendOnlineIcon: View,
    val portraitChatGameStatusContainer: LinearLayout,
    val portraitChatGameStatusText: TextView,
    val portraitChatMore: ImageView,
    val portraitChatMute: ImageView
) {
    companion object {
        /**
         * Shorthand for inflating with no parent and no attach, so the root gets no layout params
         * from a parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutPortraitChatTopBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutPortraitChatTopBinding {
            // Always inflates unattached. Passing the parent still lets the inflater build the
            // root's layout params from it, and the next line handles attaching.
            val root = inflater.inflate(R.layout.layout_portrait_chat_top, parent, false)
            // With a null parent, attachToParent true is ignored and the view is returned
            // unattached.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Casts the root to LinearLayout, so a layout whose root is another type throws
         * ClassCastException. Any child lookup that comes back null ends binding through missing.
         */
        @JvmStatic
        fun bind(rootView: View): LayoutPortraitChatTopBinding = LayoutPortraitChatTopBinding(
            rootView as LinearLayout,
            rootView.findViewById<ImageView>(R.id.portrait_chat_back) ?: missing(rootView, R.id.portrait_chat_back),
            rootView.findViewById<ImageView>(R.id.portrait_chat_friend_avatar) ?: missing(rootView, R.id.portrait_chat_friend_avatar),
            rootView.findViewById<View>(R.id.portrait_chat_friend_gaming_icon) ?: missing(rootView, R.id.portrait_chat_friend_gaming_icon),
            rootView.findViewById<TextView>(R.id.portrait_chat_friend_name) ?: missing(rootView, R.id.portrait_chat_friend_name),
            rootView.findViewById<View>(R.id.portrait_chat_friend_online_icon) ?: missing(rootView, R.id.portrait_chat_friend_online_icon),
            rootView.findViewById<LinearLayout>(R.id.portrait_chat_game_status_container) ?: missing(rootView, R.id.portrait_chat_game_status_container),
            rootView.findViewById<TextView>(R.id.portrait_chat_game_status_text) ?: missing(rootView, R.id.portrait_chat_game_status_text),
            rootView.findViewById<ImageView>(R.id.portrait_chat_more) ?: missing(rootView, R.id.portrait_chat_more),
            rootView.findViewById<ImageView>(R.id.portrait_chat_mute) ?: missing(rootView, R.id.portrait_chat_mute)
        )
    }
}

/**
 * File-private, so the other binding file keeps its own copy. getResourceName turns the id into
 * package:id/name form, so the message says which view the layout lacks.
 */
private fun missing(rootView: View, id: Int): Nothing =
    throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
