package com.taptap.sdk.relation.internal.ui.landscape.chat

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.flyjingfish.openimagelib.OpenImage
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.goTapTap
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.MessageListAdapter
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.HintItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.TextItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.ToggleItemDelegate

// Helpers of LandscapeChatView: the image viewer, the settings popup's items and the results of
// send and delete.

private fun trackSettings(id: String, ext: MutableMap<String, String> = mutableMapOf()) =
    RelationTracker.click(
        parentPageId = "message_detail",
        id = id,
        prop = mutableMapOf(
            "message_obj_type" to "userMsg",
            "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
        ),
        ext = ext
    )

/** Opens the image viewer over the list's images, starting at the tapped one. */
internal class ImageMessageClickListener(
    private val context: Context,
    private val view: LandscapeChatView
) : MessageListAdapter.OnImageMessageClickListener {
    override fun onImageMessageClick(view: View, message: MessageItem, position: Int) {
        OpenImage.with(context)
            .setClickRecyclerView(this.view.messageListRv) { _, _ -> R.id.message_image_only_image }
            .setSrcImageViewScaleType(ImageView.ScaleType.CENTER_CROP, true)
            .setImageUrlList(this.view.messageAdapter.messageList)
            .setClickPosition(position)
            .show()
    }
}

/** Redraws the row whose send state changed. */
internal class SendStateMainAction(
    private val view: LandscapeChatView,
    private val index: Int
) : suspend () -> Unit {
    override suspend fun invoke() = view.messageAdapter.notifyItemChanged(index)
}

/** The item delegates of the settings popup. */
internal object ListItemUse : () -> List<Any> {
    override fun invoke() = listOf(TextItemDelegate(), ToggleItemDelegate(), HintItemDelegate())
}

/** Opens the input dialog in its alias mode. */
internal class SetRemarkAction(private val view: LandscapeChatView) : () -> Unit {
    override fun invoke() {
        trackSettings("message_obj_settings_item", mutableMapOf("item_key" to "set_remark"))
        view.moreActionPopupWindow?.dismiss()
        view.openInputDialog(4)
    }
}

/** Asks once more, then unfollows through the chat callback. */
internal class CancelFollowAction(
    private val view: LandscapeChatView,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        trackSettings("message_obj_settings_item", mutableMapOf("item_key" to "not_follow"))
        view.moreActionPopupWindow?.dismiss()
        AlertDialog.Builder(context)
            .setMessage("确定不再关注该好友吗？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> view.chatActionCallback?.onUnfollowClick() }
            .show()
    }
}

internal class MuteToggleAction(private val view: LandscapeChatView) : (Boolean) -> Unit {
    override fun invoke(isMute: Boolean) {
        trackSettings(
            "message_obj_settings_silence_switch",
            mutableMapOf("item_status" to if (isMute) "on" else "off")
        )
        view.chatActionCallback?.onNoticeCheckChanged(isMute)
    }
}

/** More settings live in TapTap. */
internal class MoreSettingsAction(private val view: LandscapeChatView) : () -> Unit {
    override fun invoke() {
        trackSettings("message_obj_settings_more_settings")
        view.moreActionPopupWindow?.dismiss()
        goTapTap()
    }
}

/** Takes the deleted message (and a timeline left alone above it) out of the list. */
internal class DeleteMessageCallback(
    private val view: LandscapeChatView,
    private val position: Int,
    private val message: MessageItem
) : TapTapCallback<Unit> {
    override fun onSuccess(result: Unit) {
        runOnMain {
            // The list may have changed since the long press; the row must still be this message.
            if (view.messageAdapter.messageList.getOrNull(position) == message) {
                view.messageAdapter.removeMessage(position, message)
            }
        }
    }

    override fun onFail(exception: TapTapException) {
        runOnMain { showToast(exception.message ?: "删除失败") }
    }
}
