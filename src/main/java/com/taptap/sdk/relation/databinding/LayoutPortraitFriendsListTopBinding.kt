// View binding for res/layout/layout_portrait_friends_list_top.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.relation.R

/**
 * Typed handles to the friends list top bar: its root LinearLayout and four children, where the
 * apply-list icon is a FrameLayout rather than an ImageView. Instances are built only by bind.
 */
internal class LayoutPortraitFriendsListTopBinding private constructor(
    val root: LinearLayout,
    val portraitFriendsApplyListIcon: FrameLayout,
    val portraitFriendsItemUnreadCount: TextView,
    val portraitFriendsListCloseIcon: ImageView,
    val portraitFriendsMenuIcon: ImageView
) {
    companion object {
        /**
         * Same as the three-argument inflate with no parent and no attach.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutPortraitFriendsListTopBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutPortraitFriendsListTopBinding {
            // The parent only supplies layout params here. The next line adds the view when asked,
            // and never when parent is null.
            val root = inflater.inflate(R.layout.layout_portrait_friends_list_top, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Fails fast: a non-LinearLayout root throws ClassCastException, and the first id not
         * found throws through missing.
         */
        @JvmStatic
        fun bind(rootView: View): LayoutPortraitFriendsListTopBinding = LayoutPortraitFriendsListTopBinding(
            rootView as LinearLayout,
            rootView.findViewById<FrameLayout>(R.id.portrait_friends_apply_list_icon) ?: missing(rootView, R.id.portrait_friends_apply_list_icon),
            rootView.findViewById<TextView>(R.id.portrait_friends_item_unread_count) ?: missing(rootView, R.id.portrait_friends_item_unread_count),
            rootView.findViewById<ImageView>(R.id.portrait_friends_list_close_icon) ?: missing(rootView, R.id.portrait_friends_list_close_icon),
            rootView.findViewById<ImageView>(R.id.portrait_friends_menu_icon) ?: missing(rootView, R.id.portrait_friends_menu_icon)
        )
    }
}

/**
 * Private to this file; turns the id into its resource name so the exception names the view the
 * layout lacks.
 */
private fun missing(rootView: View, id: Int): Nothing =
    throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
