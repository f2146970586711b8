// View binding for res/layout/fragment_portrait_friends_list.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.widgets.EmptyTipsView
import com.taptap.sdk.relation.internal.ui.widgets.SearchWidget

/**
 * Binds the portrait friends list: an empty-state view, a RecyclerView, a SearchWidget and the
 * included top bar, which is held as a LayoutPortraitFriendsListTopBinding.
 */
internal class FragmentPortraitFriendsListBinding private constructor(
    val root: LinearLayout,
    val portraitFriendsListEmptyContainer: EmptyTipsView,
    val portraitFriendsListRv: RecyclerView,
    val portraitFriendsListSearchWidget: SearchWidget,
    val top: LayoutPortraitFriendsListTopBinding
) {
    companion object {
        /**
         * Same as inflate(inflater, null, false): the view is detached and gets no parent layout
         * params.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentPortraitFriendsListBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPortraitFriendsListBinding {
            // bind runs on the fresh root whether or not it was attached, so attaching does not
            // change which views are found.
            val root = inflater.inflate(R.layout.fragment_portrait_friends_list, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Arguments go positionally into the private constructor, so adding a view means adding a
         * parameter and a lookup at the same position. The top id is resolved only inside this
         * tree, so another layout's top cannot be picked up.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentPortraitFriendsListBinding = FragmentPortraitFriendsListBinding(
            rootView as LinearLayout,
            rootView.findViewById<EmptyTipsView>(R.id.portrait_friends_list_empty_container) ?: missing(rootView, R.id.portrait_friends_list_empty_container),
            rootView.findViewById<RecyclerView>(R.id.portrait_friends_list_rv) ?: missing(rootView, R.id.portrait_friends_list_rv),
            rootView.findViewById<SearchWidget>(R.id.portrait_friends_list_search_widget) ?: missing(rootView, R.id.portrait_friends_list_search_widget),
            LayoutPortraitFriendsListTopBinding.bind(rootView.findViewById<View>(R.id.top) ?: missing(rootView, R.id.top))
        )
    }
}

private fun missing(rootView: View, id: Int): Nothing =
    throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
