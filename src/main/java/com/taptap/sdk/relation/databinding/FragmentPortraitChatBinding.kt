// View binding for res/layout/fragment_portrait_chat.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.widgets.RefreshLoadRecyclerView

/**
 * Binds the portrait chat layout: a RefreshLoadRecyclerView plus two included sections, top and
 * bottom, which are exposed as their own bindings rather than as raw views.
 */
internal class FragmentPortraitChatBinding private constructor(
    val root: LinearLayout,
    val bottom: LayoutPortraitChatBottomBinding,
    val portraitChatRv: RefreshLoadRecyclerView,
    val top: LayoutPortraitChatTopBinding
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentPortraitChatBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPortraitChatBinding {
            // Inflating with attachToParent false and calling addView afterwards keeps the
            // returned view this layout's root.
            val root = inflater.inflate(R.layout.fragment_portrait_chat, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each include is found by its own id, top or bottom, and handed to the nested binding's
         * bind, which casts it and searches within that subtree. A missing include throws here; a
         * missing child inside it throws in the nested bind.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentPortraitChatBinding = FragmentPortraitChatBinding(
            rootView as LinearLayout,
            LayoutPortraitChatBottomBinding.bind(rootView.findViewById<View>(R.id.bottom) ?: missing(rootView, R.id.bottom)),
            rootView.findViewById<RefreshLoadRecyclerView>(R.id.portrait_chat_rv) ?: missing(rootView, R.id.portrait_chat_rv),
            LayoutPortraitChatTopBinding.bind(rootView.findViewById<View>(R.id.top) ?: missing(rootView, R.id.top))
        )
    }
}

private fun missing(rootView: View, id: Int): Nothing =
    throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
