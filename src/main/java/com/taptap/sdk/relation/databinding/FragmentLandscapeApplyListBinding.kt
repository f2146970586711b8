// View binding for res/layout/fragment_landscape_apply_list.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ui.widgets.RefreshLoadRecyclerView

/**
 * Binds the landscape apply-list layout: its root LinearLayout and four children, including a
 * RefreshLoadRecyclerView. The fields are fixed at bind time and refer to the same views for the
 * binding's whole life.
 */
internal class FragmentLandscapeApplyListBinding private constructor(
    val root: LinearLayout,
    val landscapeApplyListClose: ImageView,
    val landscapeApplyListRv: RefreshLoadRecyclerView,
    val landscapeApplyListTipsConfirm: TextView,
    val landscapeApplyListTipsContainer: LinearLayout
) {
    companion object {
        /**
         * Convenience overload for a detached view, for a caller that attaches the root itself.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentLandscapeApplyListBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLandscapeApplyListBinding {
            // parent is passed only for layout params. The view is added on the next line so that
            // bind receives this layout's root, not the parent.
            val root = inflater.inflate(R.layout.fragment_landscape_apply_list, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Lookups run in parameter order and stop at the first absent id, whose resource name goes
         * into the NullPointerException. A view of another type fails with ClassCastException
         * instead.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentLandscapeApplyListBinding = FragmentLandscapeApplyListBinding(
            rootView as LinearLayout,
            rootView.findViewById<ImageView>(R.id.landscape_apply_list_close) ?: missing(rootView, R.id.landscape_apply_list_close),
            rootView.findViewById<RefreshLoadRecyclerView>(R.id.landscape_apply_list_rv) ?: missing(rootView, R.id.landscape_apply_list_rv),
            rootView.findViewById<TextView>(R.id.landscape_apply_list_tips_confirm) ?: missing(rootView, R.id.landscape_apply_list_tips_confirm),
            rootView.findViewById<LinearLayout>(R.id.landscape_apply_list_tips_container) ?: missing(rootView, R.id.landscape_apply_list_tips_container)
        )
    }
}

private fun missing(rootView: View, id: Int): Nothing =
    throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
