// View binding for res/layout/fragment_input_dialog.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.relation.R

/**
 * Holds the input dialog's root LinearLayout and six child views found by id. The constructor is
 * private, so instances come only from inflate or bind. Its parameters are positional, so bind's
 * arguments must stay in the same order.
 */
internal class FragmentInputDialogBinding private constructor(
    val root: LinearLayout,
    val inputDialogActionContainer: FrameLayout,
    val inputDialogAddEmoji: ImageView,
    val inputDialogAddWidget: ImageView,
    val inputDialogInputContainer: LinearLayout,
    val inputDialogSendButton: TextView,
    val inputDialogText: EditText
) {
    companion object {
        /**
         * With no parent, the root's layout_ attributes are ignored and the view is left
         * unattached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentInputDialogBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentInputDialogBinding {
            // Inflates with attachToRoot false and adds the view separately, so inflate returns
            // this layout's own root for bind. A non-null parent still supplies layout params;
            // attachToParent with a null parent attaches nothing.
            val root = inflater.inflate(R.layout.fragment_input_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Casts the root, so a different root type throws ClassCastException; an absent id throws
         * through missing.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentInputDialogBinding = FragmentInputDialogBinding(
            rootView as LinearLayout,
            rootView.findViewById<FrameLayout>(R.id.input_dialog_action_container) ?: missing(rootView, R.id.input_dialog_action_container),
            rootView.findViewById<ImageView>(R.id.input_dialog_add_emoji) ?: missing(rootView, R.id.input_dialog_add_emoji),
            rootView.findViewById<ImageView>(R.id.input_dialog_add_widget) ?: missing(rootView, R.id.input_dialog_add_widget),
            rootView.findViewById<LinearLayout>(R.id.input_dialog_input_container) ?: missing(rootView, R.id.input_dialog_input_container),
            rootView.findViewById<TextView>(R.id.input_dialog_send_button) ?: missing(rootView, R.id.input_dialog_send_button),
            rootView.findViewById<EditText>(R.id.input_dialog_text) ?: missing(rootView, R.id.input_dialog_text)
        )
    }
}

/**
 * Private to this file, so each binding file can declare its own copy; getResourceName puts the
 * package:id/name form into the message.
 */
private fun missing(rootView: View, id: Int): Nothing =
    throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
