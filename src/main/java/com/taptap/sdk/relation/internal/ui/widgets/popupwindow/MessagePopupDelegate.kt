package com.taptap.sdk.relation.internal.ui.widgets.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.taptap.sdk.components.androidx.popupwindow.CommonPopupWindow
import com.taptap.sdk.relation.R

/** Content of a message's long-press popup: copy and delete, with an arrow above or below. */
internal class MessagePopupDelegate : CommonPopupWindow.Delegate {
    override fun onCreateView(context: Context): View =
        LayoutInflater.from(context).inflate(R.layout.relation_msg_popup_message, null)
}
