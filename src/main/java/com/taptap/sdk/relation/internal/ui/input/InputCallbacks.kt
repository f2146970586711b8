package com.taptap.sdk.relation.internal.ui.input

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.relation.internal.MessageSendStateCallback
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.MessageItem

/** Waits for the result of the message sent from the input dialog, then lets go. */
internal open class SendCallback(private val sendMessageId: String) : MessageSendStateCallback {
    override fun onSendMessageResult(isSuccess: Boolean, message: MessageItem, sendState: Int) {
        if (message.sendMessageId != sendMessageId) return
        TapRelationInternal.unregisterMessageStateCallback(this)
        if (!isSuccess) {
            runOnMain { showToast("发送失败") }
        }
    }
}

/**
 * Closes the alias dialog once the alias is stored; on failure the dialog stays open with the
 * text so it can be sent again.
 */
internal class SetAliasCallback(
    private val sdkUserId: String,
    private val alias: String,
    private val dialog: InputDialog
) : TapTapCallback<Unit> {
    override fun onSuccess(result: Unit) {
        logInfo("set alias success: sdkUserId=$sdkUserId, alias=$alias")
        runOnMain { dialog.dismissAllowingStateLoss() }
    }

    override fun onFail(exception: TapTapException) {
        runOnMain { showToast(exception.message ?: "设置备注失败") }
    }
}
