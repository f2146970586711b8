// View binding for res/layout/fragment_portrait_invite.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.widgets.EmptyTipsView
import com.taptap.sdk.relation.internal.ui.widgets.SearchWidget

/**
 * Binds the portrait invite screen: a close icon, a search widget, an empty-state view and a list
 * RecyclerView, then a send container with its edit box, button and a second RecyclerView. The two
 * RecyclerViews differ only by id, so swapping their lookups would bind each list to the other's
 * view without any error.
 */
internal class FragmentPortraitInviteBinding private constructor(
    val root: LinearLayout,
    val portraitFriendsListCloseIcon: ImageView,
    val portraitInviteListEmptyContainer: EmptyTipsView,
    val portraitInviteListRv: RecyclerView,
    val portraitInviteSearchWidget: SearchWidget,
    val portraitInviteSendButton: TextView,
    val portraitInviteSendContainer: LinearLayout,
    val portraitInviteSendEdit: EditText,
    val portraitInviteSendRv: RecyclerView
) {
    companion object {
        /**
         * Detached inflate; the caller adds the root to a parent later if needed.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentPortraitInviteBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPortraitInviteBinding {
            // Passing parent with attachToRoot false gives the root layout params from parent
            // without adding it; the addView below attaches it when asked.
            val root = inflater.inflate(R.layout.fragment_portrait_invite, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Eight lookups follow the root cast. The first absent id ends bind with a
         * NullPointerException naming that id, and no later view is looked up.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentPortraitInviteBinding = FragmentPortraitInviteBinding(
            rootView as LinearLayout,
            rootView.findViewById<ImageView>(R.id.portrait_friends_list_close_icon) ?: missing(rootView, R.id.portrait_friends_list_close_icon),
            rootView.findViewById<EmptyTipsView>(R.id.portrait_invite_list_empty_container) ?: missing(rootView, R.id.portrait_invite_list_empty_container),
            rootView.findViewById<RecyclerView>(R.id.portrait_invite_list_rv) ?: missing(rootView, R.id.portrait_invite_list_rv),
            rootView.findViewById<SearchWidget>(R.id.portrait_invite_search_widget) ?: missing(rootView, R.id.portrait_invite_search_widget),
            rootView.findViewById<TextView>(R.id.portrait_invite_send_button) ?: missing(rootView, R.id.portrait_invite_send_button),
            rootView.findViewById<LinearLayout>(R.id.portrait_invite_send_container) ?: missing(rootView, R.id.portrait_invite_send_container),
            rootView.findViewById<EditText>(R.id.portrait_invite_send_edit) ?: missing(rootView, R.id.portrait_invite_send_edit),
            rootView.findViewById<RecyclerView>(R.id.portrait_invite_send_rv) ?: missing(rootView, R.id.portrait_invite_send_rv)
        )
    }
}

/**
 * File-private, so this copy does not clash with the helpers of the same name in the other binding
 * files of the package.
 */
private fun missing(rootView: View, id: Int): Nothing =
    throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
