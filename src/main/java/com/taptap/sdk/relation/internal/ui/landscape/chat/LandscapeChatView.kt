/*
 * A landscape chat panel that shows one conversation: the message list, a row of quick messages,
 * the friend's name with a mute icon, and the controls that open the input dialog. The host fills
 * it through the setter and append methods, which hand the data to MessageListAdapter and
 * QuickMessageAdapter. It reads the current friend from TapRelationInternal.currentChattingFriend
 * at the moment of each action, so that value must be set before the settings popup or the
 * long-press menu is used. Send-state updates arrive through a callback that is registered only
 * while the view is attached to a window.
 */
package com.taptap.sdk.relation.internal.ui.landscape.chat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.components.androidx.popupwindow.CommonPopupWindow
import com.taptap.sdk.components.androidx.popupwindow.ListItemDelegate
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.utils.dp
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ChatActionCallback
import com.taptap.sdk.relation.internal.MessageSendStateCallback
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.extensions.getName
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.extensions.isSender
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.QuickMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.ui.input.InputDialog
import com.taptap.sdk.relation.internal.ui.message.MessageItemDecoration
import com.taptap.sdk.relation.internal.ui.message.MessageListAdapter
import com.taptap.sdk.relation.internal.ui.message.OnQuickMessageItemClickListener
import com.taptap.sdk.relation.internal.ui.message.QuickMessageAdapter
import com.taptap.sdk.relation.internal.ui.widgets.RefreshLoadRecyclerView
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.HintItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.MessagePopupDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.TextItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.ToggleItemDelegate
import com.taptap.sdk.relation.internal.utils.copyText2Clipboard
import com.taptap.sdk.relation.internal.utils.findFirstFullyVisibleItemPosition

internal class LandscapeChatView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : FrameLayout(context, attributeSet) {
    internal val messageListRv: RefreshLoadRecyclerView by lazy {
        findViewById(R.id.landscape_chat_content_rv)
    }
    private val chatFriendName: TextView by lazy {
        findViewById(R.id.landscape_chat_friend_name)
    }
    private val chatMuteIcon: ImageView by lazy {
        findViewById(R.id.landscape_chat_mute)
    }

    private val chatButton: TextView by lazy {
        findViewById(R.id.landscape_chat_input_edit)
    }
    private val emojiIcon: ImageView by lazy {
        findViewById(R.id.landscape_chat_emoji_icon)
    }
    private val moreActionButton: ImageView by lazy {
        findViewById(R.id.landscape_chat_more_action_icon)
    }
    private val chatMoreBtn: ImageView by lazy {
        findViewById(R.id.landscape_chat_more)
    }
    private val quickMessageRv: RecyclerView by lazy {
        findViewById(R.id.landscape_chat_quick_message_rv)
    }

    /**
     * Each tap on chatMoreBtn replaces this with a new popup; the previous one is not dismissed
     * here.
     */
    internal var moreActionPopupWindow: PopupWindow? = null
    /**
     * The same adapter instance is passed, through `this`, to the action and callback helpers, so
     * they read and change the list shown here.
     */
    internal val messageAdapter = MessageListAdapter()
    private val quickMessageAdapter = QuickMessageAdapter()
    /**
     * Stays null until setChatActionCallback is called; until then quick-message clicks are
     * ignored.
     */
    internal var chatActionCallback: ChatActionCallback? = null

    /**
     * Applies send-result updates to the list. It may run off the UI thread, so the lookup, the
     * change and the row refresh all go through runOnMain, where the list is changed elsewhere.
     */
    private val messageSendStateCallback: MessageSendStateCallback = object : MessageSendStateCallback {
        override fun onSendMessageResult(
            isSuccess: Boolean,
            message: MessageItem,
            sendState: Int
        ) {
            runOnMain {
                // The entry is matched by sendMessageId, and only the first match is used; if none
                // matches, for example after the list was cleared, the result is dropped.
                messageAdapter.messageList.find {
                    it.sendMessageId == message.sendMessageId
                }.let {
                    if (it != null) {
                        // The incoming message object itself is given the new sendState and
                        // replaces the old entry at the index found, so the row then holds the
                        // instance the callback delivered.
                        messageAdapter.messageList.indexOf(it).let { index ->
                            messageAdapter.messageList[index] = message.apply {
                                sendParams.sendState = sendState
                            }
                            // The row refresh gets the index computed above, so it must run after
                            // the replacement on the same main-thread pass.
                            SendStateMainAction(this@LandscapeChatView, index).invoke()
                        }
                    }
                }
            }
        }
    }

    init {
        inflate(context, R.layout.view_landscape_chat_view, this)
        // Only pull-to-refresh is enabled on the list; load-more is left at the widget's own
        // setting.
        messageListRv.setActionEnable(refreshEnable = true)
        messageListRv.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        messageAdapter.setOnItemClickListener(
            ImageMessageClickListener(
                context,
                this
            )
        )
        messageListRv.adapter = messageAdapter
        messageListRv.addItemDecoration(MessageItemDecoration())

        // The tap is tracked first, then a new settings popup is built and shown, and view events
        // for its items are sent only if it ended up on screen.
        chatMoreBtn.setOnClickListener {
            RelationTracker.click(
                parentPageId = "message_detail",
                id = "single_message_obj_settings",
                prop = mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                )
            )
            // The popup lists four items: two text items, the mute toggle and a hint item. The
            // toggle's starting state is read from currentChattingFriend at tap time, so it
            // reflects the latest mute flag.
            moreActionPopupWindow = CommonPopupWindow.Builder(context = context)
                .setDelegate(
                    ListItemDelegate.Builder().use(ListItemUse).setItems(
                        listOf(
                            TextItemDelegate.Text("设置备注", SetRemarkAction(this)),
                            TextItemDelegate.Text("取消关注", CancelFollowAction(this, context)),
                            ToggleItemDelegate.Toggle(
                                "免打扰",
                                TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute,
                                MuteToggleAction(this)
                            ),
                            HintItemDelegate.Hint("更多设置", "需前往TapTap", MoreSettingsAction(this))
                        )
                    ).build()
                )
                .setWidth(WindowManager.LayoutParams.WRAP_CONTENT)
                .setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                .build()
            moreActionPopupWindow?.showAsDropDown(chatMoreBtn)
            // showAsDropDown may fail to display the popup, for example if the window is going
            // away; checking isShowing keeps view events from being logged for a popup the user
            // never saw.
            if (moreActionPopupWindow?.isShowing == true) {
                RelationTracker.view(
                    parentPageId = "message_detail",
                    id = "message_obj_settings_silence_switch",
                    prop = mutableMapOf(
                        "message_obj_type" to "userMsg",
                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                    ),
                    ext = mutableMapOf(
                        "item_status" to if (TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute) "on" else "off"
                    )
                )
                RelationTracker.view(
                    parentPageId = "message_detail",
                    id = "message_obj_settings_more_settings",
                    prop = mutableMapOf(
                        "message_obj_type" to "userMsg",
                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                    )
                )
                RelationTracker.view(
                    parentPageId = "message_detail",
                    id = "message_obj_settings_item",
                    prop = mutableMapOf(
                        "message_obj_type" to "userMsg",
                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                    ),
                    ext = mutableMapOf(
                        "item_key" to "set_remark"
                    )
                )
                RelationTracker.view(
                    parentPageId = "message_detail",
                    id = "message_obj_settings_item",
                    prop = mutableMapOf(
                        "message_obj_type" to "userMsg",
                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                    ),
                    ext = mutableMapOf(
                        "item_key" to "not_follow"
                    )
                )
            }
        }

        // The three input controls open the same InputDialog and differ only in the openType value
        // passed: 1, 2 or 3.
        chatButton.setOnClickListener {
            openInputDialog(1)
        }
        emojiIcon.setOnClickListener {
            openInputDialog(2)
        }
        moreActionButton.setOnClickListener {
            openInputDialog(3)
        }

        quickMessageRv.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        quickMessageRv.adapter = quickMessageAdapter
        // Quick-message taps are not handled here; they go to chatActionCallback with the tapped
        // item and its position.
        quickMessageAdapter.setOnItemClickListener(object : OnQuickMessageItemClickListener {
            override fun onQuickMessageClick(quickMessage: QuickMessage, position: Int) {
                chatActionCallback?.onClickQuickMessage(quickMessage, position)
            }
        })
        messageAdapter.setOnItemLongClickListener(object : MessageListAdapter.OnItemLongClickListener {
            override fun onItemLongClick(
                view: View,
                viewHolder: BaseMessageVH,
                message: MessageItem,
                position: Int
            ) {
                handlerItemLongClick(position, view, message)
            }
        })
    }

    /**
     * Register and unregister use the same callback instance, so send results reach this view only
     * between attach and detach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        TapRelationInternal.registerMessageStateCallback(messageSendStateCallback)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        TapRelationInternal.unregisterMessageStateCallback(messageSendStateCallback)
    }

    /**
     * Builds a new copy/delete popup for the long-pressed message, wires both actions, measures
     * the popup, and shows it below or above the pressed view with the matching arrow.
     */
    private fun handlerItemLongClick(
        position: Int,
        clickedView: View,
        message: MessageItem
    ) {
        val popupWindow = CommonPopupWindow.Builder(context)
            .setDelegate(
                MessagePopupDelegate()
            )
            .setWidth(WindowManager.LayoutParams.WRAP_CONTENT)
            .setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
            .build()
        // Copy is offered only for messages whose type is "user". Its click listener is still
        // set, but a gone view cannot be clicked.
        if (message.type == "user") {
            visible(popupWindow.contentView.findViewById<View>(R.id.copy_layout))
        } else {
            gone(popupWindow.contentView.findViewById<View>(R.id.copy_layout))
        }
        // Copy tracks the click, shows a toast, puts the message text on the clipboard, and closes
        // the popup.
        popupWindow.contentView.findViewById<View>(R.id.copy_layout)
            .setOnClickListener {
                RelationTracker.click(
                    parentPageId = "message_detail",
                    id = "copy_message",
                    prop = mutableMapOf(
                        "message_obj_type" to "userMsg",
                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                    ),
                    ext = mutableMapOf(
                        "message_id" to message.messageId,
                        "message_type" to message.getTrackMessageType(),
                        "is_send_by_current_user" to if (message.isSender()) "1" else "0"
                    )
                )
                showToast("已复制")
                clickedView.context.copyText2Clipboard(message.contents.text)
                popupWindow.dismiss()
            }
        popupWindow.contentView.findViewById<View>(R.id.delete_layout)
            .setOnClickListener {
                RelationTracker.click(
                    parentPageId = "message_detail",
                    id = "del_message",
                    prop = mutableMapOf(
                        "message_obj_type" to "userMsg",
                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                    ),
                    ext = mutableMapOf(
                        "message_id" to message.messageId,
                        "message_type" to message.getTrackMessageType(),
                        "is_send_by_current_user" to if (message.isSender()) "1" else "0"
                    )
                )
                // The delete request gets the row position and message through
                // DeleteMessageCallback, which handles the result. The popup closes right away
                // instead of waiting for the server.
                RelationApi.deleteMessage(
                    TapRelationInternal.currentChattingFriend.user.sdkUserId,
                    listOf(
                        message.messageId
                    ),
                    DeleteMessageCallback(this, position, message)
                )
                popupWindow.dismiss()
            }
        // The content is not laid out before it is shown, so it is measured with UNSPECIFIED specs
        // to get its natural size for the offsets below.
        popupWindow.contentView.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        val popupWidth = popupWindow.contentView.measuredWidth
        // The 8dp margin is added to the height so that a popup shown above leaves a gap; for
        // example, a measured 60px at density 2 gives 60 + 16 = 76.
        val displayMargin = 8.dp.toInt()
        val popupHeight = popupWindow.contentView.measuredHeight + displayMargin

        val location = IntArray(2)
        clickedView.getLocationOnScreen(location)
        val recyclerViewLocation = IntArray(2)
        messageListRv.getLocationOnScreen(recyclerViewLocation)
        // Vertical distance from the list's top edge to the pressed view's top edge, used only
        // when no item is fully visible.
        val relativeY = location[1] - recyclerViewLocation[1]
        val recyclerViewHeight = messageListRv.height

        // If this index is greater than the pressed position, the pressed item is cut off at the
        // top of the list, so there is no room above it.
        val firstFullyVisibleItem = messageListRv.findFirstFullyVisibleItemPosition(
        )

        // Items near the top get the popup below them, the others above them
        if (firstFullyVisibleItem != RecyclerView.NO_POSITION && firstFullyVisibleItem > position) {
            gone(popupWindow.contentView.findViewById<View>(R.id.arrow_bottom))
            visible(popupWindow.contentView.findViewById<View>(R.id.arrow_top))
            // Showing is posted to the pressed view's queue, so it runs after the current touch
            // event has been handled.
            clickedView.post {
                // The x offset centers the popup on the pressed view: a 300px-wide view and a
                // 120px-wide popup give 150 - 60 = 90. A y offset of 0 places the popup directly
                // below the view.
                popupWindow.showAsDropDown(
                    clickedView,
                    (clickedView.width / 2) - (popupWidth / 2),
                    0
                )
            }
        } else if (firstFullyVisibleItem == RecyclerView.NO_POSITION) {
            // With no fully visible item, the pressed view's position decides: in an 800px-tall
            // list, a relativeY of 300 is under 400, so the popup goes below.
            if (relativeY < recyclerViewHeight / 2) {
                gone(popupWindow.contentView.findViewById<View>(R.id.arrow_bottom))
                visible(popupWindow.contentView.findViewById<View>(R.id.arrow_top))
                clickedView.post {
                    popupWindow.showAsDropDown(
                        clickedView,
                        (clickedView.width / 2) - (popupWidth / 2),
                        0
                    )
                }
            } else {
                visible(popupWindow.contentView.findViewById<View>(R.id.arrow_bottom))
                gone(popupWindow.contentView.findViewById<View>(R.id.arrow_top))
                clickedView.post {
                    // A y offset of -height - popupHeight moves the popup from under the view to
                    // above it; a 100px view with popupHeight 76 gives -176.
                    popupWindow.showAsDropDown(
                        clickedView,
                        (clickedView.width / 2) - (popupWidth / 2),
                        -clickedView.height - popupHeight
                    )
                }
            }
        } else {
            visible(popupWindow.contentView.findViewById<View>(R.id.arrow_bottom))
            gone(popupWindow.contentView.findViewById<View>(R.id.arrow_top))
            clickedView.post {
                popupWindow.showAsDropDown(
                    clickedView,
                    (clickedView.width / 2) - (popupWidth / 2),
                    -clickedView.height - popupHeight
                )
            }
        }
    }

    /**
     * Returns the same list widget as messageListRv, for hosts that drive refresh from outside.
     */
    fun getRefreshLayout(): RefreshLoadRecyclerView {
        return messageListRv
    }

    fun setChatActionCallback(callback: ChatActionCallback) {
        this.chatActionCallback = callback
    }

    /**
     * An empty list only hides the row; the adapter keeps whatever quick messages it held before.
     */
    fun setQuickMessageList(list: List<QuickMessage>) {
        if (list.isEmpty()) {
            gone(quickMessageRv)
        } else {
            visible(quickMessageRv)
            quickMessageAdapter.setData(list)
        }
    }

    /**
     * showHasMoreHistory defaults to true and is passed to the adapter unchanged, as in
     * appendHistoryMessageList.
     */
    fun setMessageList(list: List<MessageItem>, showHasMoreHistory: Boolean = true) {
        messageAdapter.setMessageList(list, showHasMoreHistory)
    }

    fun appendMessage(message: MessageItem) {
        messageAdapter.appendMessage(message)
    }

    fun appendMessageList(list: List<MessageItem>) {
        messageAdapter.appendMessageList(list)
    }

    fun appendHistoryMessageList(list: List<MessageItem>, showHasMoreHistory: Boolean = true) {
        messageAdapter.appendHistoryMessageList(list, showHasMoreHistory)
    }

    /**
     * Returns without opening anything if the view's context is not itself an AppCompatActivity,
     * for example when it is wrapped in a ContextWrapper. Each call shows a new dialog under the
     * tag "input_dialog".
     */
    internal fun openInputDialog(openType: Int) {
        val activity = context as? AppCompatActivity ?: return
        val dialog = InputDialog.newInstance(openType)
        dialog.show(activity.supportFragmentManager, "input_dialog")
    }

    /**
     * The name comes from FriendsListItem.getName, and the mute icon follows the item's
     * messageInboxInfo.isMute.
     */
    fun updateFriendInfo(item: FriendsListItem) {
        chatFriendName.text = item.getName()
        if (item.messageInboxInfo.isMute) {
            visible(chatMuteIcon)
        } else {
            gone(chatMuteIcon)
        }
    }

    /**
     * Clears the list through setMessageList without passing a history flag, so the adapter's
     * default is used.
     */
    fun clearMessage() {
        messageAdapter.setMessageList(emptyList())
    }

    /**
     * Only the mute icon changes; currentChattingFriend is not updated here, so the settings popup
     * reads the mute state from that object, not from this message.
     */
    fun onRealtimeMuteMessageReceived(message: RealtimeMuteMessage) {
        if (message.isMute) {
            visible(chatMuteIcon)
        } else {
            gone(chatMuteIcon)
        }
    }

    /**
     * An empty alias falls back to the current friend's user name, so clearing a remark shows the
     * plain name again.
     */
    fun updateFriendAlias(alias: String) {
        chatFriendName.text = alias.ifEmpty {
            TapRelationInternal.currentChattingFriend.user.name
        }
    }
}
