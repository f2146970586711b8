// View binding for res/layout/fragment_landscape_messenger.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.landscape.chat.LandscapeChatView
import com.taptap.sdk.relation.internal.ui.landscape.friendslist.LandscapeFriendsListView
import com.taptap.sdk.relation.internal.ui.widgets.EmptyTipsView

/**
 * Binds the landscape messenger layout to three custom views under a LinearLayout root: an
 * empty-tips view, a chat view and a friends list. bind is the only way to get an instance.
 */
internal class FragmentLandscapeMessengerBinding private constructor(
    val root: LinearLayout,
    val landscapeChatEmptyTipsView: EmptyTipsView,
    val landscapeChatView: LandscapeChatView,
    val landscapeFriendsListView: LandscapeFriendsListView
) {
    companion object {
        /**
         * Parentless inflate, for callers that attach the root themselves.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentLandscapeMessengerBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLandscapeMessengerBinding {
            // The custom views are constructed during this inflate, so errors in their
            // constructors surface here rather than in bind.
            val root = inflater.inflate(R.layout.fragment_landscape_messenger, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * findViewById searches the whole tree under rootView, so these views need not be direct
         * children. The root must be a LinearLayout, or the cast throws.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentLandscapeMessengerBinding = FragmentLandscapeMessengerBinding(
            rootView as LinearLayout,
            rootView.findViewById<EmptyTipsView>(R.id.landscape_chat_empty_tips_view) ?: missing(rootView, R.id.landscape_chat_empty_tips_view),
            rootView.findViewById<LandscapeChatView>(R.id.landscape_chat_view) ?: missing(rootView, R.id.landscape_chat_view),
            rootView.findViewById<LandscapeFriendsListView>(R.id.landscape_friends_list_view) ?: missing(rootView, R.id.landscape_friends_list_view)
        )
    }
}

private fun missing(rootView: View, id: Int): Nothing =
    throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
