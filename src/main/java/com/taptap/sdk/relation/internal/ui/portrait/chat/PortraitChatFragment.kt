/*
 * Runs a one-to-one chat screen in portrait: a message list, a header for
 * TapRelationInternal.currentChattingFriend, and a bottom bar whose lower area shows the soft
 * keyboard, an emoji panel, a more-actions panel or nothing. Messages flow from activityViewModel
 * and MessengerDataStore into messageAdapter, and each send carries a fresh UUID sendMessageId
 * that a callback registered on TapRelationInternal matches. Three keyboard detectors and the
 * switch methods share currentPanelType and the cached heights, which
 * adjustInputActionContainerHeight reads to size the panel container. The child panel fragments
 * are added in onViewCreated before anything shows or measures them, and onDestroyView unregisters
 * the callbacks and resets the current friend.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.flyjingfish.openimagelib.OpenImage
import com.flyjingfish.openimagelib.beans.DownloadParams
import com.flyjingfish.openimagelib.beans.OpenImageUrl
import com.flyjingfish.openimagelib.listener.MediaActionCallback
import com.flyjingfish.openimagelib.listener.OnPermissionsInterceptListener
import com.flyjingfish.openimagelib.listener.OnRequestPermissionListener
import com.taptap.sdk.components.androidx.popupwindow.CommonPopupWindow
import com.taptap.sdk.components.androidx.popupwindow.ListItemDelegate
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.logError
import com.taptap.sdk.kit.internal.utils.dp
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.databinding.FragmentPortraitChatBinding
import com.taptap.sdk.relation.internal.KeyboardChangeCallback
import com.taptap.sdk.relation.internal.MessageSendStateCallback
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.getName
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.extensions.isSender
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.ActivityLabel
import com.taptap.sdk.relation.internal.model.ChatMessageList
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.QuickMessage
import com.taptap.sdk.relation.internal.ui.input.InputEmojiFragment
import com.taptap.sdk.relation.internal.ui.input.InputMoreActionFragment
import com.taptap.sdk.relation.internal.ui.message.MessageItemDecoration
import com.taptap.sdk.relation.internal.ui.message.MessageListAdapter
import com.taptap.sdk.relation.internal.ui.message.OnQuickMessageItemClickListener
import com.taptap.sdk.relation.internal.ui.message.QuickMessageAdapter
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.HintItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.MessagePopupDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.TextItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.ToggleItemDelegate
import com.taptap.sdk.relation.internal.utils.copyText2Clipboard
import com.taptap.sdk.relation.internal.utils.findFirstFullyVisibleItemPosition
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * 竖屏聊天详情页面
 */
internal class PortraitChatFragment : BaseMessengerFragment() {
    /**
     * The binding is built from layoutInflater by the LifecycleAwareViewBinding delegate, and
     * onCreateView returns its root, so every view this class touches comes from this one
     * inflation.
     */
    internal val binding by LifecycleAwareViewBinding {
        FragmentPortraitChatBinding.inflate(layoutInflater)
    }

    /**
     * The send-state callback and the delete callback edit messageList in place and then notify
     * the adapter by index, so those edits must stay on the main thread, as they do through
     * runOnMain.
     */
    internal val messageAdapter = MessageListAdapter(this)
    private val quickMessageAdapter = QuickMessageAdapter(this)
    /**
     * Paging cursor for older history. It starts empty, the first fetch does not pass it, each
     * pull-to-refresh passes the current value, and it is overwritten only when a fetch succeeds.
     */
    private var prevPage: String = ""
    /**
     * Raw keyboard height from the last detection, navigation bar included. Here it is only stored
     * and saved or restored with the instance state; container sizing uses
     * lastValidKeyboardHeight.
     */
    private var lastKeyboardHeight = 0
    /**
     * Keyboard height minus the navigation bar, kept only from the first detection where that
     * difference exceeds 100 px, because every detector writes it only while it is still 0 or
     * less. For example, a 900 px keyboard with a 126 px bar stores 774, and a later 1000 px
     * keyboard does not replace it. It can also be filled from a panel height when no keyboard was
     * ever measured.
     */
    private var lastValidKeyboardHeight = 0
    /**
     * One-shot guard, so the layout-change listener scrolls to the newest message only the first
     * time the root shrinks.
     */
    private var hasInitScrolled = false
    /**
     * Holds the settings menu from the header's more button, so its item actions and the unfollow
     * collector can dismiss it. The long-press menu uses its own local popup instead.
     */
    internal var popupWindow: PopupWindow? = null
    /**
     * Measured panel heights, where 0 means not yet known. measurePanelHeights raises any value
     * under 200 px to a third of the screen height.
     */
    private var emojiPanelHeight = 0
    private var moreActionsPanelHeight = 0
    /**
     * Container height saved when the user taps from the emoji panel to the keyboard. While
     * switchingFromEmojiToKeyboard is set, it keeps the container at that size, so the bar does
     * not collapse before the keyboard has appeared.
     */
    private var emojiToKeyboardHeight = 0
    /**
     * Set true only by the emoji icon's keyboard branch. It is cleared 300 ms after a detector
     * sees the keyboard, 500 ms after showSoftInput is requested, or at once when the keyboard is
     * reported hidden.
     */
    private var switchingFromEmojiToKeyboard = false

    /**
     * Says what fills the area below the input. Instance state stores and restores its ordinal, so
     * reordering these constants changes how saved state maps back.
     */
    enum class PanelType { NONE, KEYBOARD, EMOJI, MORE_ACTIONS }

    /**
     * Written by the three keyboard detectors, the switch methods, resetActionContainer and
     * dispatchTouch. adjustInputActionContainerHeight reads it to pick the container height.
     */
    internal var currentPanelType = PanelType.NONE

    /**
     * An empty prevPage means no older history exists, so pull-to-refresh is turned off. A failure
     * finishes the refresh and keeps the cursor, so the next pull asks again.
     */
    private val messageRequestCallback =
        object : TapTapCallback<ChatMessageList> {
            override fun onSuccess(result: ChatMessageList) {
                // The cursor is stored before the detach check, so it still advances when the
                // views are no longer touched.
                prevPage = result.prevPage
                if (!isDetached) {
                    binding.portraitChatRv.finishRefresh()
                    binding.portraitChatRv.setActionEnable(refreshEnable = result.prevPage.isNotEmpty())
                }
            }

            override fun onFail(exception: TapTapException) {
                if (!isDetached) {
                    binding.portraitChatRv.finishRefresh()
                }
            }
        }

    /**
     * Registered in initData and removed in onDestroyView. It sees every send result, including
     * the ones the per-send callbacks also handle.
     */
    private val messageSendStateCallback =
        object : MessageSendStateCallback {
            override fun onSendMessageResult(
                isSuccess: Boolean,
                message: MessageItem,
                sendState: Int
            ) {
                // Matches by client-side sendMessageId and swaps in the returned message at the
                // same index with its send state applied. The lookup and the item update are
                // posted to the main thread, where the list is changed elsewhere.
                runOnMain {
                    val oldMessage =
                        messageAdapter.messageList.find { it.sendMessageId == message.sendMessageId }
                    // When no list item carries that sendMessageId, the result is dropped and the
                    // list is left unchanged.
                    if (oldMessage != null) {
                        val index = messageAdapter.messageList.indexOf(oldMessage)
                        // apply writes the state into the returned message object itself, and that
                        // object then replaces the old entry.
                        messageAdapter.messageList[index] = message.apply {
                            sendParams.sendState = sendState
                        }
                        messageAdapter.notifyItemChanged(index)
                    }
                }
            }
        }

    /**
     * One of three keyboard detectors that run the same logic. A positive height switches to
     * KEYBOARD, may record the height, resizes the container and scrolls to the newest message. A
     * zero height while in KEYBOARD switches to NONE and collapses the container. It is registered
     * in initEdit and removed in onDestroyView.
     */
    private val keyboardChangeCallback =
        object : KeyboardChangeCallback {
            override fun onKeyboardHeightChanged(
                totalBottomHeight: Int,
                keyboardHeight: Int
            ) {
                if (keyboardHeight > 0) {
                    lastKeyboardHeight = keyboardHeight
                    // The reported height includes the navigation bar, which is subtracted before
                    // the 100 px check. For example, 900 px with a 126 px bar gives 774.
                    val actualHeight = keyboardHeight - getNavigationBarHeight()

                    if (actualHeight > 100 && lastValidKeyboardHeight <= 0) {
                        lastValidKeyboardHeight = actualHeight
                        Log.d(
                            TAG,
                            "保存有效键盘高度: $lastValidKeyboardHeight"
                        )
                    }

                    currentPanelType = PanelType.KEYBOARD

                    // When coming from the emoji panel, the resize waits 300 ms. During that time
                    // adjustInputActionContainerHeight still uses emojiToKeyboardHeight;
                    // afterwards the flag and saved height are cleared and the container takes the
                    // keyboard height.
                    if (switchingFromEmojiToKeyboard) {
                        Log.d(TAG, "键盘已显示，重置从表情面板切换到键盘的标志")

                        binding.bottom.portraitChatInputEdit.postDelayed({
                            switchingFromEmojiToKeyboard = false
                            emojiToKeyboardHeight = 0

                            adjustInputActionContainerHeight(true)
                        }, 300)
                    } else {
                        adjustInputActionContainerHeight(true)
                    }

                    if (messageAdapter.itemCount > 0) {
                        // Posted so the scroll runs after the layout change that the resize
                        // triggers.
                        binding.portraitChatRv.post {
                            binding.portraitChatRv.scrollToPosition(messageAdapter.itemCount - 1)
                        }
                    }
                } else if (currentPanelType == PanelType.KEYBOARD) {
                    // Acts only when the state is KEYBOARD, so a zero-height report does not close
                    // an open emoji or more-actions panel.
                    currentPanelType = PanelType.NONE

                    if (switchingFromEmojiToKeyboard) {
                        switchingFromEmojiToKeyboard = false
                        emojiToKeyboardHeight = 0
                    }

                    adjustInputActionContainerHeight(false)
                }
            }
        }

    /**
     * Created once per fragment instance and reused. initChildFragments adds these exact
     * instances, and the recovery paths in the switch methods re-add them.
     */
    internal val emojiFragment by lazy { InputEmojiFragment() }
    internal val moreActionFragment by lazy { InputMoreActionFragment() }

    override val trackPage: String = "message_detail"

    /**
     * Tracking context attached to most click events on this screen. It reads the friend id at
     * call time, so it follows currentChattingFriend.
     */
    override fun getTrackCtxMap(): Map<String, String> {
        return mutableMapOf(
            Pair("message_obj_type", "userMsg"),
            Pair("message_obj_id", TapRelationInternal.currentChattingFriend.user.sdkUserId)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Order matters. initChildFragments must commit the panel fragments before initViews,
        // because a stored draft makes initEdit call switchToInput, which hides those fragments in
        // a transaction.
        super.onViewCreated(view, savedInstanceState)

        // With ADJUST_RESIZE the window shrinks when the keyboard shows, which the global layout
        // listener measures through the visible display frame and the layout-change listener sees
        // as a smaller bottom.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        initChildFragments()
        initViews()
        initData()

        // Panel heights are measured after the first layout and again 300 ms later. A third try
        // after another 500 ms runs only if a height is still 0 or less, which happens only when
        // an earlier pass returned early because a child fragment view was missing. Otherwise
        // measurePanelHeights leaves both values positive.
        view.post {
            measurePanelHeights()
            Log.d(TAG, "视图创建后第一次测量面板高度")

            view.postDelayed({
                measurePanelHeights()
                Log.d(TAG, "视图创建后第二次测量面板高度")

                if (emojiPanelHeight <= 0 || moreActionsPanelHeight <= 0) {
                    view.postDelayed({
                        measurePanelHeights()
                        Log.d(TAG, "视图创建后第三次测量面板高度")
                    }, 500)
                }
            }, 300)
        }

        // Restores the cached heights and panel type. onViewStateRestored performs the same
        // restore and switches panels directly, while the switch here is posted until after
        // layout, so the restored panel is applied twice.
        savedInstanceState?.let { state ->
            lastValidKeyboardHeight = state.getInt("lastValidKeyboardHeight", 0)
            emojiPanelHeight = state.getInt("emojiPanelHeight", 0)
            moreActionsPanelHeight = state.getInt("moreActionsPanelHeight", 0)
            currentPanelType = PanelType.values()[state.getInt("currentPanelType", 0)]

            Log.d(
                TAG,
                "恢复状态 - 键盘高度: $lastValidKeyboardHeight, " +
                    "表情面板高度: $emojiPanelHeight, " +
                    "更多操作面板高度: $moreActionsPanelHeight, " +
                    "当前面板类型: $currentPanelType"
            )

            // When no keyboard height was saved, a panel height stands in for it. For example,
            // emojiPanelHeight 800 makes the keyboard target 800 px.
            if (lastValidKeyboardHeight <= 0 && emojiPanelHeight > 0) {
                lastValidKeyboardHeight = emojiPanelHeight
            } else if (lastValidKeyboardHeight <= 0 && moreActionsPanelHeight > 0) {
                lastValidKeyboardHeight = moreActionsPanelHeight
            }

            view.post {
                when (currentPanelType) {
                    PanelType.KEYBOARD -> switchToInput()
                    PanelType.EMOJI -> {
                        // The icon shows a keyboard while the emoji panel is open. switchToEmoji
                        // sets the same icon itself.
                        binding.bottom.portraitChatEmojiIcon.setImageResource(
                            R.drawable.input_keyboard_icon
                        )
                        switchToEmoji()
                    }
                    PanelType.MORE_ACTIONS -> switchToMoreAction()
                    PanelType.NONE -> resetActionContainer()
                }
            }
        }

        // Second keyboard detector, reading the IME inset bottom. It needs both visibility and a
        // positive height before treating the keyboard as shown, and a hidden IME closes only the
        // KEYBOARD state.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            try {
                val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom

                if (imeVisible && imeHeight > 0) {
                    lastKeyboardHeight = imeHeight
                    val actualHeight = imeHeight - getNavigationBarHeight()

                    if (actualHeight > 100 && lastValidKeyboardHeight <= 0) {
                        lastValidKeyboardHeight = actualHeight
                        Log.d(
                            TAG,
                            "WindowInsets - 保存有效键盘高度: $lastValidKeyboardHeight"
                        )
                    }

                    currentPanelType = PanelType.KEYBOARD

                    if (switchingFromEmojiToKeyboard) {
                        Log.d(TAG, "WindowInsets - 键盘已显示，重置从表情面板切换到键盘的标志")

                        binding.bottom.portraitChatInputEdit.postDelayed({
                            switchingFromEmojiToKeyboard = false
                            emojiToKeyboardHeight = 0

                            adjustInputActionContainerHeight(true)
                        }, 300)
                    } else {
                        adjustInputActionContainerHeight(true)
                    }

                    if (messageAdapter.itemCount > 0) {
                        binding.portraitChatRv.post {
                            binding.portraitChatRv.scrollToPosition(
                                messageAdapter.itemCount - 1
                            )
                        }
                    }
                } else if (!imeVisible && currentPanelType == PanelType.KEYBOARD) {
                    // Reached only when the IME is not visible, so a visible IME with zero height
                    // changes nothing.
                    currentPanelType = PanelType.NONE

                    if (switchingFromEmojiToKeyboard) {
                        switchingFromEmojiToKeyboard = false
                        emojiToKeyboardHeight = 0
                    }

                    adjustInputActionContainerHeight(false)
                }
            } catch (e: Exception) {
                // Any failure in this handler is logged and the insets are still returned.
                Log.e(TAG, "WindowInsets处理异常: ${e.message}")
            }

            // Returning the insets unchanged passes them on to the rest of the hierarchy.
            insets
        }

        try {
            // Third keyboard detector, removed again in onDestroyView.
            view.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            Log.d(TAG, "成功添加全局布局监听器")
        } catch (e: Exception) {
            Log.e(TAG, "添加全局布局监听器失败: ${e.message}")
        }
    }

    /**
     * Looks up the platform dimen by name and returns 0 when it does not exist. The value comes
     * from the resource alone, not from whether a bar is on screen.
     */
    private fun getNavigationBarHeight(): Int {
        val resourceId =
            resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    /**
     * Rebuilds the two panel fragments under fixed tags. Any fragment already registered under a
     * tag is removed first and that removal is committed synchronously, then the lazy instances
     * are added to the container, both hidden. commitNow makes them exist before measurement or
     * show/hide calls. Failures are only logged.
     */
    private fun initChildFragments() {
        try {
            Log.d(TAG, "开始初始化子Fragment")
            // The container is visible while the fragments are added and is set to gone at the
            // end, so the screen opens with no panel below the input.
            visible(binding.bottom.portraitChatInputActionContainer)

            val existingEmojiFragment =
                childFragmentManager.findFragmentByTag("emoji_fragment")
            val existingMoreActionFragment =
                childFragmentManager.findFragmentByTag("more_action_fragment")

            val fragmentTransaction = childFragmentManager.beginTransaction()

            existingEmojiFragment?.let {
                Log.d(TAG, "移除已存在的表情Fragment")
                fragmentTransaction.remove(it)
            }

            existingMoreActionFragment?.let {
                Log.d(TAG, "移除已存在的更多操作Fragment")
                fragmentTransaction.remove(it)
            }

            // Committing the removals on their own first means the following add does not share a
            // transaction with old fragments under the same tags.
            fragmentTransaction.commitNow()

            childFragmentManager.beginTransaction()
                .add(
                    R.id.portrait_chat_input_action_container,
                    moreActionFragment,
                    "more_action_fragment"
                )
                .add(
                    R.id.portrait_chat_input_action_container,
                    emojiFragment,
                    "emoji_fragment"
                )
                .hide(emojiFragment)
                .hide(moreActionFragment)
                .commitNow()

            gone(binding.bottom.portraitChatInputActionContainer)

            Log.d(TAG, "子Fragment初始化成功")
        } catch (e: Exception) {
            Log.e(TAG, "子Fragment初始化失败: ${e.message}")
            e.printStackTrace()
        }
    }

    private fun initViews() {
        initEdit()
        initClickListeners()
        initMessageList()
        initQuickMessageList()
    }

    private fun initData() {
        // Paired with the unregister call in onDestroyView.
        TapRelationInternal.registerMessageStateCallback(messageSendStateCallback)
    }

    private fun initClickListeners() {
        binding.top.portraitChatBack.setOnClickListener {
            // Back pops the host activity's fragment back stack, so this screen must have been
            // added with a back-stack entry for the button to leave it.
            activity?.supportFragmentManager?.popBackStack()
        }

        binding.top.portraitChatMore.setOnClickListener {
            // 埋点
            RelationTracker.click("message_detail", "single_message_obj_settings", getTrackCtxMap())

            // A new popup is built on every tap and replaces the previous reference. The mute
            // toggle's starting state is read from currentChattingFriend at build time, and the
            // toggle item does not dismiss the popup, unlike the other three items.
            popupWindow =
                CommonPopupWindow.Builder(requireContext())
                    .setDelegate(
                        ListItemDelegate.Builder()
                            .use {
                                listOf(TextItemDelegate(), ToggleItemDelegate(), HintItemDelegate())
                            }
                            .setItems(
                                listOf(
                                    TextItemDelegate.Text("设置备注") {
                                        RelationTracker.click(
                                            "message_detail",
                                            "message_obj_settings_item",
                                            getTrackCtxMap(),
                                            mutableMapOf<String, String>().apply {
                                                this["item_key"] = "set_remark"
                                            }
                                        )
                                        popupWindow?.dismiss()
                                    },
                                    TextItemDelegate.Text("取消关注") {
                                        RelationTracker.click(
                                            "message_detail",
                                            "message_obj_settings_item",
                                            getTrackCtxMap(),
                                            mutableMapOf<String, String>().apply {
                                                this["item_key"] = "not_follow"
                                            }
                                        )
                                        // The unfollowResult collector in registerObservers
                                        // dismisses this popup again and pops the screen once the
                                        // view model reports the result.
                                        activityViewModel.unfollow(
                                            TapRelationInternal.currentChattingFriend.user.sdkUserId
                                        )
                                        popupWindow?.dismiss()
                                    },
                                    ToggleItemDelegate.Toggle(
                                        "免打扰",
                                        TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute
                                    ) { isMute ->
                                        RelationTracker.click(
                                            "message_detail",
                                            "message_obj_settings_silence_switch",
                                            getTrackCtxMap(),
                                            mutableMapOf<String, String>().apply {
                                                this["item_status"] = if (isMute) "on" else "off"
                                            }
                                        )
                                        activityViewModel.setMute(
                                            TapRelationInternal.currentChattingFriend.user.sdkUserId,
                                            isMute
                                        )
                                    },
                                    HintItemDelegate.Hint(
                                        "更多设置",
                                        "需前往TapTap"
                                    ) {
                                        RelationTracker.click(
                                            "message_detail",
                                            "message_obj_settings_more_settings",
                                            getTrackCtxMap()
                                        )
                                        popupWindow?.dismiss()
                                    }
                                )
                            )
                            .build()
                    )
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .build()
            popupWindow?.showAsDropDown(binding.top.portraitChatMore)
            // Exposure events for the menu items are sent only after showAsDropDown has actually
            // put the popup on screen.
            popupWindow?.let {
                if (it.isShowing) {
                    // 处理埋点
                    RelationTracker.view(
                        "message_detail",
                        "message_obj_settings_silence_switch",
                        mutableMapOf<String, String>().apply {
                            this["message_obj_type"] = "userMsg"
                            this["message_obj_id"] =
                                TapRelationInternal.currentChattingFriend.user.sdkUserId
                        },
                        mutableMapOf<String, String>().apply {
                            this["item_status"] =
                                if (TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute) {
                                    "on"
                                } else {
                                    "off"
                                }
                        }
                    )
                    RelationTracker.view(
                        "message_detail",
                        "message_obj_settings_more_settings",
                        mutableMapOf<String, String>().apply {
                            this["message_obj_type"] = "userMsg"
                            this["message_obj_id"] =
                                TapRelationInternal.currentChattingFriend.user.sdkUserId
                        }
                    )
                    RelationTracker.view(
                        "message_detail",
                        "message_obj_settings_item",
                        mutableMapOf<String, String>().apply {
                            this["message_obj_type"] = "userMsg"
                            this["message_obj_id"] =
                                TapRelationInternal.currentChattingFriend.user.sdkUserId
                        },
                        mutableMapOf<String, String>().apply {
                            this["item_key"] = "set_remark"
                        }
                    )
                    RelationTracker.view(
                        "message_detail",
                        "message_obj_settings_item",
                        mutableMapOf<String, String>().apply {
                            this["message_obj_type"] = "userMsg"
                            this["message_obj_id"] =
                                TapRelationInternal.currentChattingFriend.user.sdkUserId
                        },
                        mutableMapOf<String, String>().apply {
                            this["item_key"] = "not_follow"
                        }
                    )
                }
            }
        }

        // The icon works as a toggle. When the emoji panel is visible it switches to the keyboard;
        // otherwise it opens the emoji panel through switchToEmoji.
        binding.bottom.portraitChatEmojiIcon.setOnClickListener {
            if (emojiFragment.isVisible) {
                Log.d(TAG, "表情面板已显示，点击键盘图标调起键盘")

                binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.inout_emoji_icon)

                // Saves the container height, for example 780 px, so
                // adjustInputActionContainerHeight keeps the container at 780 while the keyboard
                // is still on its way.
                emojiToKeyboardHeight = binding.bottom.portraitChatInputActionContainer.height
                Log.d(TAG, "保存当前表情面板高度: $emojiToKeyboardHeight")

                switchingFromEmojiToKeyboard = true

                childFragmentManager.beginTransaction()
                    .hide(emojiFragment)
                    .hide(moreActionFragment)
                    .commitNow()

                // The state is set to KEYBOARD before focus is requested, so the focus listener
                // and the detectors see the new panel type.
                currentPanelType = PanelType.KEYBOARD
                binding.bottom.portraitChatInputEdit.requestFocus()

                // Posted so the focus request is applied before the keyboard is asked for.
                binding.bottom.portraitChatInputEdit.post {
                    try {
                        // Keyboard requests are tried in order: SHOW_FORCED, then a window
                        // soft-input state, then SHOW_IMPLICIT. Each step runs only if the
                        // previous one threw, and each success clears the switching flag 500 ms
                        // later.
                        getImeService()
                            .showSoftInput(
                                binding.bottom.portraitChatInputEdit,
                                InputMethodManager.SHOW_FORCED
                            )

                        binding.bottom.portraitChatInputEdit.postDelayed({
                            // emojiToKeyboardHeight is not cleared here; the keyboard detectors
                            // clear it.
                            switchingFromEmojiToKeyboard = false
                            Log.d(TAG, "重置从表情面板切换到键盘的标志")
                        }, 500)
                    } catch (e: Exception) {
                        Log.e(TAG, "强制显示键盘失败: ${e.message}")
                        try {
                            activity?.window?.setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                            )

                            binding.bottom.portraitChatInputEdit.postDelayed({
                                switchingFromEmojiToKeyboard = false
                                Log.d(TAG, "重置从表情面板切换到键盘的标志(备用方法1)")
                            }, 500)
                        } catch (e2: Exception) {
                            Log.e(TAG, "备用方法1显示键盘失败: ${e2.message}")
                            try {
                                getImeService()
                                    .showSoftInput(
                                        binding.bottom.portraitChatInputEdit,
                                        InputMethodManager.SHOW_IMPLICIT
                                    )

                                binding.bottom.portraitChatInputEdit.postDelayed({
                                    switchingFromEmojiToKeyboard = false
                                    Log.d(TAG, "重置从表情面板切换到键盘的标志(备用方法2)")
                                }, 500)
                            } catch (e3: Exception) {
                                Log.e(TAG, "备用方法2显示键盘失败: ${e3.message}")
                                // When every attempt fails, the flag is cleared at once so the
                                // container is no longer held at the emoji height.
                                switchingFromEmojiToKeyboard = false
                            }
                        }
                    }
                }
            } else {
                // Opening the emoji panel. switchToEmoji also hides the keyboard and the quick
                // message row.
                Log.d(TAG, "表情面板未显示，点击图标切换到表情面板")
                binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.input_keyboard_icon)
                switchToEmoji()
            }
        }

        binding.bottom.portraitChatMoreActionIcon.setOnClickListener {
            // Always opens the more-actions panel; tapping it again while open shows the same
            // panel.
            switchToMoreAction()
        }

        // The send button is visible only while the input has text, as set by the TextWatcher in
        // initEdit, so content is normally non-empty here.
        binding.bottom.portraitChatSendButton.setDebounceClickListener {
            RelationTracker.click(
                "message_detail",
                "message_send_btn",
                mutableMapOf<String, String>().apply {
                    this["message_obj_type"] = "userMsg"
                    this["message_obj_id"] =
                        TapRelationInternal.currentChattingFriend.user.sdkUserId
                },
                mutableMapOf<String, String>().apply {
                    this["block"] = "message_input"
                }
            )
            // Each send gets its own id and its own one-shot callback. The callback ignores
            // results for other ids, removes itself on its own result, and clears the input only
            // on success, so failed text stays in the box.
            val sendMessageId = UUID.randomUUID().toString()
            val callback =
                object : MessageSendStateCallback {
                    override fun onSendMessageResult(
                        isSuccess: Boolean,
                        message: MessageItem,
                        sendState: Int
                    ) {
                        if (message.sendMessageId != sendMessageId) return
                        TapRelationInternal.unregisterMessageStateCallback(this)
                        if (isSuccess) {
                            runOnMain {
                                binding.bottom.portraitChatInputEdit.text.clear()
                            }
                        }
                    }
                }
            // Registered before sendMessage, so a result delivered straight away is still seen.
            // hideSoftInput only posts the hide, so the text is read before focus is cleared.
            TapRelationInternal.registerMessageStateCallback(callback)
            hideSoftInput()
            val content = binding.bottom.portraitChatInputEdit.text.toString()
            activityViewModel.sendMessage(
                TapRelationInternal.currentChattingFriend.user.sdkUserId,
                sendMessageId,
                content
            )
        }
    }

    /**
     * Quick messages sit in a horizontal row. A tap sends immediately with a per-send id, and its
     * callback only unregisters itself.
     */
    private fun initQuickMessageList() {
        binding.bottom.portraitChatQuickMessageRv.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.bottom.portraitChatQuickMessageRv.adapter = quickMessageAdapter
        quickMessageAdapter.setOnItemClickListener(
            object : OnQuickMessageItemClickListener {
                override fun onQuickMessageClick(
                    quickMessage: QuickMessage,
                    position: Int
                ) {
                    val sendMessageId = UUID.randomUUID().toString()
                    val newSendCallback =
                        object : MessageSendStateCallback {
                            override fun onSendMessageResult(
                                isSuccess: Boolean,
                                message: MessageItem,
                                sendState: Int
                            ) {
                                if (message.sendMessageId != sendMessageId) return
                                TapRelationInternal.unregisterMessageStateCallback(this)
                            }
                        }
                    TapRelationInternal.registerMessageStateCallback(newSendCallback)
                    // An empty objType means a plain text send. contents is used, or text when
                    // contents is empty: contents "" with text "Hi" sends "Hi". Any other objType
                    // sends the sharing payload to the one current friend.
                    if (quickMessage.sharing.messageParams.objType.isEmpty()) {
                        activityViewModel.sendMessage(
                            TapRelationInternal.currentChattingFriend.user.sdkUserId,
                            sendMessageId,
                            quickMessage.contents.ifEmpty { quickMessage.text }
                        )
                    } else {
                        activityViewModel.sendSharingMessage(
                            listOf(TapRelationInternal.currentChattingFriend.user.sdkUserId),
                            null,
                            sendMessageId,
                            quickMessage.sharing,
                            null
                        )
                    }
                }
            }
        )
    }

    /**
     * Sets up the message list, image viewer, history paging, long-press menu, the delayed first
     * fetch and the friend header.
     */
    private fun initMessageList() {
        binding.portraitChatRv.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.portraitChatRv.adapter = messageAdapter
        // Starts with an empty list; the chatMessageList collector fills it.
        messageAdapter.setMessageList(listOf())
        binding.portraitChatRv.addItemDecoration(MessageItemDecoration())

        binding.portraitChatRv.setHasFixedSize(true)

        messageAdapter.setOnItemClickListener(
            object : MessageListAdapter.OnImageMessageClickListener {
                override fun onImageMessageClick(
                    v: View,
                    message: MessageItem,
                    position: Int
                ) {
                    // Opens the image viewer over the whole messageList at the tapped position,
                    // resolving each item's image by the message_image_only_image id. A download
                    // tap is only tracked here.
                    val openImage =
                        OpenImage.with(context)
                            .setClickRecyclerView(binding.portraitChatRv) { _, _ ->
                                R.id.message_image_only_image
                            }
                            .setSrcImageViewScaleType(ImageView.ScaleType.CENTER_CROP, true)
                            .setImageUrlList(messageAdapter.messageList)
                            .setMediaActionCallback(
                                object : MediaActionCallback {
                                    override fun onDownload(openImageUrl: OpenImageUrl) {
                                        RelationTracker.click(
                                            "message_detail",
                                            "download_image",
                                            getTrackCtxMap(),
                                            mutableMapOf<String, String>().apply {
                                                this["message_id"] = message.messageId
                                            }
                                        )
                                    }
                                }
                            )
                            .setOnPermissionsInterceptListener(
                                object : OnPermissionsInterceptListener {
                                    override fun requestPermission(
                                        activity: FragmentActivity,
                                        permissions: Array<String>,
                                        listener: OnRequestPermissionListener
                                    ) {
                                        // Permission requests from the viewer are answered by
                                        // calling onCall with true for the given permissions,
                                        // without any prompt from this screen.
                                        listener.onCall(permissions, true)
                                    }
                                }
                            )

                    // Download button sized by 32f.toPx() on both sides, placed bottom-end with
                    // 20f.toPx() margins.
                    val downloadParams =
                        DownloadParams().apply {
                            downloadSrc = R.drawable.download_icon
                            downloadLayoutParams =
                                FrameLayout.LayoutParams(32f.toPx(), 32f.toPx()).apply {
                                    gravity = Gravity.BOTTOM or Gravity.END
                                    rightMargin = 20f.toPx()
                                    bottomMargin = 20f.toPx()
                                }
                        }

                    openImage.setShowDownload(downloadParams).setClickPosition(position).show()
                }
            }
        )

        // Refresh starts enabled. Each pull loads older history from the current prevPage, and
        // messageRequestCallback turns refresh off once no prevPage is returned.
        binding.portraitChatRv.setActionEnable(refreshEnable = true)
        binding.portraitChatRv.setOnRefresh {
            activityViewModel.fetchChatMessageList(
                TapRelationInternal.currentChattingFriend.user.sdkUserId,
                prevPage,
                messageRequestCallback
            )
        }

        messageAdapter.setOnItemLongClickListener(
            object : MessageListAdapter.OnItemLongClickListener {
                override fun onItemLongClick(
                    v: View,
                    viewHolder: BaseMessageVH,
                    message: MessageItem,
                    position: Int
                ) {
                    handlerItemLongClick(position, v, message)
                }
            }
        )

        // First page fetched 200 ms after setup, without a cursor. The list is filled by the
        // chatMessageList flow, not by this callback.
        view?.postDelayed({
            activityViewModel.fetchChatMessageList(
                TapRelationInternal.currentChattingFriend.user.sdkUserId,
                callback = messageRequestCallback
            )
        }, 200)

        // Header shows the friend's avatar cropped to a circle, the display name, the mute icon
        // and the activity status, all read from currentChattingFriend.
        Glide.with(requireContext())
            .load(TapRelationInternal.currentChattingFriend.user.avatar)
            .circleCrop()
            .into(binding.top.portraitChatFriendAvatar)

        binding.top.portraitChatFriendName.text =
            TapRelationInternal.currentChattingFriend.getName()
        if (TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute) {
            visible(binding.top.portraitChatMute)
        } else {
            gone(binding.top.portraitChatMute)
        }
        updateActivityStatus(TapRelationInternal.currentChattingFriend.activityStatus.label)

        // Fires on every layout change, but only the first time the root's bottom moves up, as
        // when the keyboard resizes the window, does it scroll to the newest message.
        binding.root.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                if (!hasInitScrolled) {
                    hasInitScrolled = true
                    binding.portraitChatRv.post {
                        if (messageAdapter.itemCount > 0) {
                            binding.portraitChatRv.scrollToPosition(
                                messageAdapter.itemCount - 1
                            )
                        }
                    }
                }
            }
        }
    }

    private fun initEdit() {
        // Paired with the unregister call in onDestroyView.
        TapRelationInternal.registerKeyboardChangeCallback(keyboardChangeCallback)

        // Drafts are stored per friend id in onStop. An empty stored draft counts as none, so the
        // input stays empty and no keyboard is opened.
        val draft = MessengerDataStore.getDraft(
            TapRelationInternal.currentChattingFriend.user.sdkUserId
        )
        if (draft.isNotEmpty()) {
            binding.bottom.portraitChatInputEdit.text.clear()
            binding.bottom.portraitChatInputEdit.text.append(draft)
            visible(binding.bottom.portraitChatSendButton)
            gone(binding.bottom.portraitChatMoreActionIcon)
            switchToInput()
        }

        // Gaining focus shows the container, hides quick messages and hides both panels.
        // commitAllowingStateLoss keeps this from throwing if focus changes after state was saved.
        binding.bottom.portraitChatInputEdit.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                visible(binding.bottom.portraitChatInputActionContainer)
                gone(binding.bottom.portraitChatQuickMessageRv)

                childFragmentManager.beginTransaction()
                    .hide(emojiFragment)
                    .hide(moreActionFragment)
                    .commitAllowingStateLoss()

                binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.inout_emoji_icon)
            }
        }

        binding.bottom.portraitChatInputEdit.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Exactly one of the send button and the more-actions icon is shown: send for any
                // text, more-actions when the text is empty.
                override fun afterTextChanged(s: Editable?) {
                    if (!s.isNullOrEmpty()) {
                        visible(binding.bottom.portraitChatSendButton)
                        gone(binding.bottom.portraitChatMoreActionIcon)
                    } else {
                        visible(binding.bottom.portraitChatMoreActionIcon)
                        gone(binding.bottom.portraitChatSendButton)
                    }
                }
            }
        )
    }

    override fun registerObservers() {
        // A non-empty list only fills the adapter; resetActionContainer decides when the row is
        // shown.
        activityViewModel.quickMessageList.observe(this) { quickMsgList ->
            if (quickMsgList.isEmpty()) {
                gone(binding.bottom.portraitChatQuickMessageRv)
            } else {
                quickMessageAdapter.setData(quickMsgList)
            }
        }
        lifecycleScope.launch {
            // Each emission replaces the whole list and jumps to the newest message.
            activityViewModel.chatMessageList.collectLatest {
                messageAdapter.setMessageList(it)
                if (messageAdapter.itemCount > 0) {
                    binding.portraitChatRv.scrollToPosition(messageAdapter.itemCount - 1)
                }
            }
        }
        lifecycleScope.launch {
            activityViewModel.appendMessage.collectLatest {
                messageAdapter.appendMessage(it)
                binding.portraitChatRv.scrollToPosition(messageAdapter.itemCount - 1)
            }
        }
        lifecycleScope.launch {
            activityViewModel.appendMessageList.collectLatest {
                messageAdapter.appendMessageList(it)
                if (messageAdapter.itemCount > 0) {
                    binding.portraitChatRv.scrollToPosition(messageAdapter.itemCount - 1)
                }
            }
        }
        lifecycleScope.launch {
            activityViewModel.unfollowResult.collectLatest {
                popupWindow?.dismiss()
                activity?.supportFragmentManager?.popBackStack()
            }
        }
        lifecycleScope.launch {
            // Uses collect rather than collectLatest, so every history page is applied. The second
            // argument tells the adapter whether older pages remain.
            activityViewModel.appendHistoryMessageList.collect {
                messageAdapter.appendHistoryMessageList(it.list, it.prevPage.isNotEmpty())
            }
        }
        lifecycleScope.launch {
            activityViewModel.realtimeReceivedMessage.collectLatest {
                messageAdapter.appendMessage(it)
                binding.portraitChatRv.scrollToPosition(messageAdapter.itemCount - 1)
            }
        }
        lifecycleScope.launch {
            activityViewModel.selectEmoji.collectLatest {
                val edit = binding.bottom.portraitChatInputEdit
                // selectionStart is -1 when the field has no cursor, so the emoji is then inserted
                // at position 0.
                edit.text.insert(edit.selectionStart.coerceAtLeast(0), it)
            }
        }
        lifecycleScope.launch {
            // The emitted value is not used; the mute icon is re-read from currentChattingFriend
            // on each emission.
            activityViewModel.realtimeMuteMessage.collectLatest {
                if (TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute) {
                    visible(binding.top.portraitChatMute)
                } else {
                    gone(binding.top.portraitChatMute)
                }
            }
        }
        lifecycleScope.launch {
            MessengerDataStore.chattingFriendActivityStatus.collectLatest {
                updateActivityStatus(it.label)
            }
        }

        lifecycleScope.launch {
            // Any alias change re-reads the display name.
            MessengerDataStore.setAlias.collectLatest {
                binding.top.portraitChatFriendName.text =
                    TapRelationInternal.currentChattingFriend.getName()
            }
        }
    }

    /**
     * Type 1 shows the status text with the gaming icon, type 2 with the online icon, and any
     * other type hides the status row. It returns early once the fragment is detached.
     */
    internal fun updateActivityStatus(activityLabel: ActivityLabel) {
        if (isDetached) {
            return
        }
        when (activityLabel.type) {
            1 -> {
                visible(binding.top.portraitChatGameStatusContainer)
                binding.top.portraitChatGameStatusText.setText(activityLabel.text)
                visible(binding.top.portraitChatFriendGamingIcon)
                gone(binding.top.portraitChatFriendOnlineIcon)
            }
            2 -> {
                visible(binding.top.portraitChatGameStatusContainer)
                binding.top.portraitChatGameStatusText.setText(activityLabel.text)
                gone(binding.top.portraitChatFriendGamingIcon)
                visible(binding.top.portraitChatFriendOnlineIcon)
            }
            else -> {
                gone(binding.top.portraitChatGameStatusContainer)
            }
        }
    }

    /**
     * Opens the keyboard panel. It sets the state to KEYBOARD, hides both panels synchronously,
     * backfills a missing keyboard height from a panel height, and sizes the container before the
     * keyboard arrives. For example, with no saved keyboard height and an 800 px emoji panel, the
     * container becomes 800. The keyboard is then requested after a short delay.
     */
    private fun switchToInput() {
        try {
            Log.d(TAG, "切换到键盘输入 - 当前面板类型: $currentPanelType")

            // The previous type must be captured before it is overwritten, because it selects the
            // keyboard request path below.
            val previousPanelType = currentPanelType
            currentPanelType = PanelType.KEYBOARD

            childFragmentManager.beginTransaction()
                .hide(emojiFragment)
                .hide(moreActionFragment)
                .commitNow()

            gone(binding.bottom.portraitChatQuickMessageRv)

            if (lastValidKeyboardHeight <= 0) {
                if (emojiPanelHeight > 0) {
                    Log.d(TAG, "没有有效键盘高度，使用表情面板高度: $emojiPanelHeight")
                    lastValidKeyboardHeight = emojiPanelHeight
                } else if (moreActionsPanelHeight > 0) {
                    Log.d(
                        TAG,
                        "没有有效键盘高度，使用更多操作面板高度: $moreActionsPanelHeight"
                    )
                    lastValidKeyboardHeight = moreActionsPanelHeight
                }
            }

            adjustInputActionContainerHeight(true)

            binding.bottom.portraitChatInputEdit.requestFocus()

            // Coming from the emoji panel, the keyboard is requested after 50 ms with
            // SHOW_IMPLICIT, falling back to a visible soft-input state if that throws. Otherwise
            // it is requested after 100 ms with no flags.
            if (previousPanelType == PanelType.EMOJI) {
                Log.d(TAG, "从表情面板切换到键盘，使用强制方式显示键盘")

                binding.bottom.portraitChatInputEdit.postDelayed({
                    try {
                        getImeService().showSoftInput(
                            binding.bottom.portraitChatInputEdit,
                            InputMethodManager.SHOW_IMPLICIT
                        )
                    } catch (e: Exception) {
                        Log.e(TAG, "显示键盘失败: ${e.message}")

                        activity?.window?.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        )
                    }
                }, 50)
            } else {
                binding.bottom.portraitChatInputEdit.postDelayed({
                    getImeService()
                        .showSoftInput(
                            binding.bottom.portraitChatInputEdit,
                            0
                        )
                }, 100)
            }
        } catch (e: Exception) {
            Log.e(TAG, "切换到键盘输入失败: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Opens the more-actions panel. It hides the keyboard, makes sure a usable height exists, and
     * after 50 ms shows the panel and resizes the container. If the fragment transaction fails, it
     * removes and re-adds both fragments, measures, and tries once more; if that also fails,
     * everything collapses through resetActionContainer.
     */
    private fun switchToMoreAction() {
        try {
            hideSoftInput()
            currentPanelType = PanelType.MORE_ACTIONS

            binding.bottom.portraitChatEmojiIcon.setImageResource(
                R.drawable.inout_emoji_icon
            )

            gone(binding.bottom.portraitChatQuickMessageRv)

            // Height fallback order: a new measurement, then the saved keyboard height, then the
            // emoji panel height.
            if (moreActionsPanelHeight <= 0) {
                measurePanelHeights()

                if (moreActionsPanelHeight <= 0) {
                    if (lastValidKeyboardHeight > 0) {
                        Log.d(
                            TAG,
                            "更多操作面板高度无效，使用键盘高度: $lastValidKeyboardHeight"
                        )
                        moreActionsPanelHeight = lastValidKeyboardHeight
                    } else if (emojiPanelHeight > 0) {
                        Log.d(
                            TAG,
                            "更多操作面板高度无效，使用表情面板高度: $emojiPanelHeight"
                        )
                        moreActionsPanelHeight = emojiPanelHeight
                    }
                }
            }

            visible(binding.bottom.portraitChatInputActionContainer)

            // hideSoftInput posts its work, so this 50 ms delay runs the panel switch after the
            // keyboard hide.
            binding.root.postDelayed({
                try {
                    val fragmentTransaction = childFragmentManager.beginTransaction()

                    // Re-attaches either fragment if it was detached, so show and hide act on
                    // attached fragments.
                    if (emojiFragment.isDetached) {
                        fragmentTransaction.attach(emojiFragment)
                    }

                    if (moreActionFragment.isDetached) {
                        Log.d(TAG, "更多操作Fragment已分离，重新附加")
                        fragmentTransaction.attach(moreActionFragment)
                    }

                    fragmentTransaction.hide(emojiFragment)
                        .show(moreActionFragment)
                        .commitNow()

                    adjustInputActionContainerHeight(true)

                    Log.d(TAG, "切换到更多操作面板 - 面板高度: $moreActionsPanelHeight")
                } catch (e: Exception) {
                    Log.e(TAG, "切换到更多操作面板失败: ${e.message}")
                    e.printStackTrace()

                    try {
                        Log.d(TAG, "尝试恢复更多操作面板")

                        // Recovery removes the same lazy instances, and initChildFragments adds
                        // them back, hidden, before this panel is shown again.
                        childFragmentManager.beginTransaction()
                            .remove(emojiFragment)
                            .remove(moreActionFragment)
                            .commitNow()

                        initChildFragments()

                        measurePanelHeights()

                        childFragmentManager.beginTransaction()
                            .hide(emojiFragment)
                            .show(moreActionFragment)
                            .commitNow()

                        adjustInputActionContainerHeight(true)
                        Log.d(TAG, "恢复更多操作面板成功")
                    } catch (e2: Exception) {
                        Log.e(TAG, "恢复更多操作面板失败: ${e2.message}")
                        e2.printStackTrace()

                        resetActionContainer()
                    }
                }
            }, 50)
        } catch (e: Exception) {
            Log.e(TAG, "switchToMoreAction外部异常: ${e.message}")
            e.printStackTrace()
            resetActionContainer()
        }
    }

    /**
     * Same structure as switchToMoreAction with the panels swapped. The only height fallback after
     * measuring is the saved keyboard height.
     */
    private fun switchToEmoji() {
        try {
            hideSoftInput()
            currentPanelType = PanelType.EMOJI

            binding.bottom.portraitChatEmojiIcon.setImageResource(
                R.drawable.input_keyboard_icon
            )

            gone(binding.bottom.portraitChatQuickMessageRv)

            if (emojiPanelHeight <= 0) {
                measurePanelHeights()

                if (emojiPanelHeight <= 0 && lastValidKeyboardHeight > 0) {
                    Log.d(
                        TAG,
                        "表情面板高度无效，使用键盘高度: $lastValidKeyboardHeight"
                    )
                    emojiPanelHeight = lastValidKeyboardHeight
                }
            }

            visible(binding.bottom.portraitChatInputActionContainer)

            binding.root.postDelayed({
                try {
                    val fragmentTransaction = childFragmentManager.beginTransaction()

                    if (emojiFragment.isDetached) {
                        Log.d(TAG, "表情Fragment已分离，重新附加")
                        fragmentTransaction.attach(emojiFragment)
                    }

                    if (moreActionFragment.isDetached) {
                        fragmentTransaction.attach(moreActionFragment)
                    }

                    fragmentTransaction.hide(moreActionFragment)
                        .show(emojiFragment)
                        .commitNow()

                    adjustInputActionContainerHeight(true)

                    Log.d(TAG, "切换到表情面板 - 面板高度: $emojiPanelHeight")
                } catch (e: Exception) {
                    Log.e(TAG, "切换到表情面板失败: ${e.message}")
                    e.printStackTrace()

                    try {
                        Log.d(TAG, "尝试恢复表情面板")

                        childFragmentManager.beginTransaction()
                            .remove(emojiFragment)
                            .remove(moreActionFragment)
                            .commitNow()

                        initChildFragments()

                        measurePanelHeights()

                        childFragmentManager.beginTransaction()
                            .hide(moreActionFragment)
                            .show(emojiFragment)
                            .commitNow()

                        adjustInputActionContainerHeight(true)
                        Log.d(TAG, "恢复表情面板成功")
                    } catch (e2: Exception) {
                        Log.e(TAG, "恢复表情面板失败: ${e2.message}")
                        e2.printStackTrace()

                        resetActionContainer()
                    }
                }
            }, 50)
        } catch (e: Exception) {
            Log.e(TAG, "switchToEmoji外部异常: ${e.message}")
            e.printStackTrace()
            resetActionContainer()
        }
    }

    /**
     * Collapses everything to NONE: it hides the keyboard and both panels, restores the emoji
     * icon, clears focus and shrinks the container. runCatching logs any failure instead of
     * throwing. Quick messages come back only when the list is non-empty and the closed panel was
     * not emoji or more-actions.
     */
    private fun resetActionContainer() = runCatching {
        if (!isDetached) {
            // Captured before the reset, because the quick-message decision depends on what was
            // open.
            val previousPanelType = currentPanelType

            currentPanelType = PanelType.NONE

            hideSoftInput()

            childFragmentManager.beginTransaction()
                .hide(emojiFragment)
                .hide(moreActionFragment)
                .commitAllowingStateLoss()
            binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.inout_emoji_icon)
            binding.bottom.portraitChatInputEdit.clearFocus()

            adjustInputActionContainerHeight(false)

            val quickMessages = activityViewModel.quickMessageList.value

            if (!quickMessages.isNullOrEmpty() &&
                previousPanelType != PanelType.EMOJI &&
                previousPanelType != PanelType.MORE_ACTIONS
            ) {
                // Launched in the view's lifecycle scope and checked again after 300 ms, so a
                // panel opened in the meantime or a detached fragment keeps the row hidden.
                viewLifecycleOwner.lifecycleScope.launch {
                    delay(300)
                    if (currentPanelType == PanelType.NONE && !isDetached) {
                        visible(binding.bottom.portraitChatQuickMessageRv)
                        Log.d(TAG, "显示快捷消息列表 - 之前的面板类型: $previousPanelType")
                    }
                }
            } else {
                gone(binding.bottom.portraitChatQuickMessageRv)
                if (!quickMessages.isNullOrEmpty()) {
                    Log.d(TAG, "保持快捷消息隐藏 - 之前的面板类型: $previousPanelType")
                }
            }
        }
    }.onFailure { logError("重置action面板失败", it) }

    /**
     * Hides the keyboard and clears input focus on the next frame, or after delay ms. Callers'
     * code after this call therefore runs before the hide, and nothing happens once the fragment
     * is detached.
     */
    private fun hideSoftInput(delay: Long = 0) {
        binding.bottom.portraitChatInputEdit.postDelayed(
            {
                if (isDetached) return@postDelayed
                getImeService()
                    .hideSoftInputFromWindow(binding.bottom.portraitChatInputEdit.windowToken, 0)
                binding.bottom.portraitChatInputEdit.clearFocus()
            },
            delay
        )
    }

    override fun onStop() {
        super.onStop()
        // Saves the current text as the friend's draft, even when empty, which initEdit then
        // treats as no draft.
        MessengerDataStore.setDraft(
            TapRelationInternal.currentChattingFriend.user.sdkUserId,
            binding.bottom.portraitChatInputEdit.text.toString()
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keys match the ones read in onViewCreated and onViewStateRestored; the panel type is
        // stored by ordinal.
        outState.putInt("lastKeyboardHeight", lastKeyboardHeight)
        outState.putInt("lastValidKeyboardHeight", lastValidKeyboardHeight)
        outState.putInt("emojiPanelHeight", emojiPanelHeight)
        outState.putInt("moreActionsPanelHeight", moreActionsPanelHeight)
        outState.putInt("currentPanelType", currentPanelType.ordinal)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // No saved state on a first creation, so nothing is restored. With saved state, the panel
        // switch runs directly here, before the posted switch from onViewCreated.
        savedInstanceState?.let { state ->
            lastKeyboardHeight = state.getInt("lastKeyboardHeight", 0)
            lastValidKeyboardHeight = state.getInt("lastValidKeyboardHeight", 0)
            emojiPanelHeight = state.getInt("emojiPanelHeight", 0)
            moreActionsPanelHeight = state.getInt("moreActionsPanelHeight", 0)
            currentPanelType = PanelType.values()[state.getInt("currentPanelType", 0)]

            when (currentPanelType) {
                PanelType.KEYBOARD -> switchToInput()
                PanelType.EMOJI -> switchToEmoji()
                PanelType.MORE_ACTIONS -> switchToMoreAction()
                PanelType.NONE -> resetActionContainer()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        try {
            // Removes the listener added in onViewCreated so it no longer runs for this view.
            view?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
            Log.d(TAG, "成功移除全局布局监听器")
        } catch (e: Exception) {
            Log.e(TAG, "移除全局布局监听器失败: ${e.message}")
        }

        // Unread is cleared with the friend's id before currentChattingFriend is replaced by an
        // empty FriendsListItem, so the reset must stay last.
        RelationApi.clearUnread(
            TapRelationInternal.currentChattingFriend.user.sdkUserId
        )
        TapRelationInternal.unregisterKeyboardChangeCallback(keyboardChangeCallback)
        TapRelationInternal.unregisterMessageStateCallback(messageSendStateCallback)
        TapRelationInternal.currentChattingFriend = FriendsListItem()
    }

    /**
     * Shows the copy/delete menu for a long-pressed message, centred above the item or below it
     * when the item's top is cut off.
     */
    private fun handlerItemLongClick(
        position: Int,
        clickedView: View,
        message: MessageItem
    ) {
        // A new popup is built for every long press and is not stored in the popupWindow field.
        val popupWindow =
            CommonPopupWindow.Builder(requireContext())
                .setDelegate(MessagePopupDelegate())
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .build()

        // Copy is offered only for text messages, whose type is "user".
        if (message.type == "user") {
            visible(popupWindow.contentView.findViewById(R.id.copy_layout))
        } else {
            gone(popupWindow.contentView.findViewById(R.id.copy_layout))
        }

        popupWindow.contentView.findViewById<View>(R.id.copy_layout).setOnClickListener {
            // 埋点
            RelationTracker.click(
                "message_detail",
                "copy_message",
                getTrackCtxMap(),
                mutableMapOf<String, String>().apply {
                    this["message_id"] = message.messageId
                    this["message_type"] = message.getTrackMessageType()
                    this["is_send_by_current_user"] = if (message.isSender()) "1" else "0"
                }
            )
            // Copies message.contents.text, which the copy item offers only for "user" messages.
            clickedView.context.copyText2Clipboard(message.contents.text)
            showToast("已复制")
            popupWindow.dismiss()
        }
        popupWindow.contentView.findViewById<View>(R.id.delete_layout).setOnClickListener {
            // 埋点
            RelationTracker.click(
                "message_detail",
                "del_message",
                getTrackCtxMap(),
                mutableMapOf<String, String>().apply {
                    this["message_id"] = message.messageId
                    this["message_type"] = message.getTrackMessageType()
                    this["is_send_by_current_user"] = if (message.isSender()) "1" else "0"
                }
            )
            // The menu is dismissed right away without waiting for the deletion. A failed deletion
            // leaves the list unchanged and shows nothing.
            RelationApi.deleteMessage(
                TapRelationInternal.currentChattingFriend.user.sdkUserId,
                listOf(message.messageId),
                object : TapTapCallback<Unit> {
                    override fun onSuccess(result: Unit) {
                        runOnMain {
                            // The list may have changed since the long press, so the deleted
                            // message is looked up again rather than taken at its old position.
                            val index = messageAdapter.messageList.indexOf(message)
                            if (index in messageAdapter.messageList.indices) {
                                messageAdapter.messageList.removeAt(index)
                                messageAdapter.notifyItemRemoved(index)
                            }
                        }
                    }

                    override fun onFail(exception: TapTapException) {
                    }
                }
            )
            popupWindow.dismiss()
        }

        // Measured with no limits before it is shown, so its size is known for centring and for
        // the upward offset.
        popupWindow.contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val measuredWidth = popupWindow.contentView.measuredWidth

        // Vertical gap above the item is the popup's own height plus 8.dp. For example, a 200 px
        // item with a 120 px popup and 24 px gap gives a y offset of -200 - 144 = -344, which
        // places the popup above the item.
        val offset = popupWindow.contentView.measuredHeight + 8.dp.toInt()

        // 点击项上方已被遮挡时，弹窗显示在点击项下方
        if (binding.portraitChatRv.findFirstFullyVisibleItemPosition() > position) {
            // Below the item, with the top arrow. The x offset centres the popup: a 600 px wide
            // item and a 240 px popup give 300 - 120 = 180.
            gone(popupWindow.contentView.findViewById(R.id.arrow_bottom))
            visible(popupWindow.contentView.findViewById(R.id.arrow_top))
            // Posted so it shows after the current layout pass.
            clickedView.post {
                popupWindow.showAsDropDown(
                    clickedView,
                    clickedView.width / 2 - measuredWidth / 2,
                    0
                )
            }
        } else {
            visible(popupWindow.contentView.findViewById(R.id.arrow_bottom))
            gone(popupWindow.contentView.findViewById(R.id.arrow_top))
            clickedView.post {
                popupWindow.showAsDropDown(
                    clickedView,
                    clickedView.width / 2 - measuredWidth / 2,
                    -clickedView.height - offset
                )
            }
        }
    }

    /**
     * Collapses the bottom area when a touch lands at or above the top edge of the bottom bar on
     * screen, compared in raw screen coordinates; touches inside or below the bar are ignored.
     * With no panel open it goes through resetActionContainer, which may bring back quick
     * messages. With emoji or more-actions open, it hides the panel and keeps quick messages
     * hidden.
     */
    fun dispatchTouch(event: MotionEvent) {
        val bottomOnScreen = IntArray(2).also { binding.bottom.root.getLocationOnScreen(it) }
        if (event.rawY <= bottomOnScreen[1]) {
            if (currentPanelType != PanelType.EMOJI &&
                currentPanelType != PanelType.MORE_ACTIONS
            ) {
                resetActionContainer()
            } else {
                childFragmentManager.beginTransaction()
                    .hide(emojiFragment)
                    .hide(moreActionFragment)
                    .commitAllowingStateLoss()
                binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.inout_emoji_icon)
                currentPanelType = PanelType.NONE

                adjustInputActionContainerHeight(false)

                gone(binding.bottom.portraitChatQuickMessageRv)
                Log.d(TAG, "点击聊天区域，隐藏面板但不显示quickmessage")
            }
        }
    }

    /**
     * Measures each panel fragment's view at the root's exact width with unlimited height and
     * keeps any positive result. It returns early when either view does not exist yet. Afterwards
     * any height under 200 px becomes a third of the screen: on a 2400 px screen, 150 becomes 800.
     * On an exception only heights still at 0 get that default.
     */
    private fun measurePanelHeights() {
        try {
            Log.d(TAG, "开始测量面板高度")

            // Both views are required, so neither height is measured while either fragment view is
            // missing.
            if (emojiFragment.view == null || moreActionFragment.view == null) {
                Log.e(TAG, "Fragment视图未创建，无法测量高度")
                return
            }

            emojiFragment.view?.let { emojiView ->
                emojiView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        binding.root.width,
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                )
                val emojiHeight = emojiView.measuredHeight

                if (emojiHeight > 0) {
                    emojiPanelHeight = emojiHeight
                    Log.d(TAG, "测量表情面板高度: $emojiPanelHeight")
                } else {
                    Log.e(TAG, "表情面板测量高度为0")
                }
            }
                ?: Log.e(TAG, "表情面板视图为null")

            moreActionFragment.view?.let { moreActionView ->
                moreActionView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        binding.root.width,
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                )
                val moreActionHeight = moreActionView.measuredHeight

                if (moreActionHeight > 0) {
                    moreActionsPanelHeight = moreActionHeight
                    Log.d(TAG, "测量更多操作面板高度: $moreActionsPanelHeight")
                } else {
                    Log.e(TAG, "更多操作面板测量高度为0")
                }
            }
                ?: Log.e(TAG, "更多操作面板视图为null")

            // This floor also replaces a height kept from an earlier run when it is under 200, not
            // only new measurements.
            val screenHeight = resources.displayMetrics.heightPixels
            val defaultHeight = screenHeight / 3

            if (emojiPanelHeight < 200) {
                emojiPanelHeight = defaultHeight
                Log.d(TAG, "表情面板高度太小，使用默认高度: $emojiPanelHeight")
            }

            if (moreActionsPanelHeight < 200) {
                moreActionsPanelHeight = defaultHeight
                Log.d(TAG, "更多操作面板高度太小，使用默认高度: $moreActionsPanelHeight")
            }

            Log.d(
                TAG,
                "最终面板高度 - 表情: $emojiPanelHeight, 更多操作: $moreActionsPanelHeight"
            )
        } catch (e: Exception) {
            Log.e(TAG, "测量面板高度失败: ${e.message}")
            e.printStackTrace()

            val screenHeight = resources.displayMetrics.heightPixels
            val defaultHeight = screenHeight / 3

            if (emojiPanelHeight == 0) {
                emojiPanelHeight = defaultHeight
            }
            if (moreActionsPanelHeight == 0) {
                moreActionsPanelHeight = defaultHeight
            }
            Log.d(TAG, "使用默认面板高度: $defaultHeight")
        }
    }

    /**
     * Posts the work to the container, so sizes are read after pending layout. It picks a target
     * height from the panel state, raises any target under 200 px to a third of the screen, then
     * either shows the container at that height or hides it.
     */
    private fun adjustInputActionContainerHeight(isVisible: Boolean) {
        try {
            Log.d(
                TAG,
                "调整输入操作容器高度 - 可见性: $isVisible, 当前面板类型: $currentPanelType, " +
                    "从表情切换到键盘: $switchingFromEmojiToKeyboard"
            )

            binding.bottom.portraitChatInputActionContainer.post {
                try {
                    val layoutParams = binding.bottom.portraitChatInputActionContainer.layoutParams
                    val currentHeight = binding.bottom.portraitChatInputActionContainer.height

                    val targetHeight = when {
                        // While switching from the emoji panel, the saved container height wins,
                        // then the emoji panel height, then 0. For example, a saved height of 780
                        // keeps the container at 780 until the flag clears.
                        switchingFromEmojiToKeyboard &&
                            currentPanelType == PanelType.KEYBOARD
                        -> {
                            if (emojiToKeyboardHeight > 0) {
                                Log.d(
                                    TAG,
                                    "从表情面板切换到键盘，使用保存的表情面板高度: " +
                                        emojiToKeyboardHeight
                                )
                                emojiToKeyboardHeight
                            } else if (emojiPanelHeight > 0) {
                                Log.d(
                                    TAG,
                                    "从表情面板切换到键盘，使用测量的表情面板高度: " +
                                        emojiPanelHeight
                                )
                                emojiPanelHeight
                            } else {
                                0
                            }
                        }
                        // Keyboard target: the saved keyboard height, else the emoji panel height,
                        // else the more-actions height, else a third of the screen. With all at 0
                        // on a 2400 px screen this gives 800.
                        currentPanelType == PanelType.KEYBOARD ->
                            if (lastValidKeyboardHeight > 0) {
                                Log.d(
                                    TAG,
                                    "使用有效键盘高度: " +
                                        lastValidKeyboardHeight
                                )
                                lastValidKeyboardHeight
                            } else {
                                if (emojiPanelHeight > 0) {
                                    Log.d(
                                        TAG,
                                        "键盘高度无效，使用表情面板高度: $emojiPanelHeight"
                                    )
                                    emojiPanelHeight
                                } else if (moreActionsPanelHeight > 0) {
                                    Log.d(
                                        TAG,
                                        "键盘高度无效，使用更多操作面板高度: $moreActionsPanelHeight"
                                    )
                                    moreActionsPanelHeight
                                } else {
                                    val defaultHeight = resources.displayMetrics.heightPixels / 3
                                    Log.d(
                                        TAG,
                                        "所有面板高度都无效，使用默认高度: $defaultHeight"
                                    )
                                    defaultHeight
                                }
                            }
                        // A missing emoji height triggers a measurement here; if still missing, a
                        // third of the screen is used.
                        currentPanelType == PanelType.EMOJI -> {
                            if (emojiPanelHeight <= 0) {
                                measurePanelHeights()
                            }
                            val height =
                                if (emojiPanelHeight <= 0) resources.displayMetrics.heightPixels / 3 else emojiPanelHeight
                            Log.d(TAG, "使用表情面板高度: $height")
                            height
                        }
                        currentPanelType == PanelType.MORE_ACTIONS -> {
                            if (moreActionsPanelHeight <= 0) {
                                measurePanelHeights()
                            }
                            val height =
                                if (moreActionsPanelHeight <= 0) resources.displayMetrics.heightPixels / 3 else moreActionsPanelHeight
                            Log.d(TAG, "使用更多操作面板高度: $height")
                            height
                        }
                        else -> {
                            Log.d(TAG, "不显示任何面板")
                            0
                        }
                    }

                    // Values from 1 to 199 become a third of the screen; 0 stays 0 and means no
                    // panel.
                    val finalHeight = when {
                        targetHeight > 0 && targetHeight < 200 -> {
                            val defaultHeight = resources.displayMetrics.heightPixels / 3
                            Log.d(TAG, "高度太小，使用默认高度: $defaultHeight")
                            defaultHeight
                        }
                        else -> targetHeight
                    }

                    if (isVisible && finalHeight > 0) {
                        visible(binding.bottom.portraitChatInputActionContainer)
                        // The layout is changed only when the height actually differs, and only
                        // then does the list scroll to the newest message.
                        if (layoutParams.height != finalHeight) {
                            Log.d(
                                TAG,
                                "调整高度 - 当前: $currentHeight, 目标: $finalHeight, 面板类型: $currentPanelType"
                            )

                            layoutParams.height = finalHeight
                            binding.bottom.portraitChatInputActionContainer.layoutParams =
                                layoutParams

                            if (messageAdapter.itemCount > 0) {
                                binding.portraitChatRv.post {
                                    binding.portraitChatRv.scrollToPosition(
                                        messageAdapter.itemCount - 1
                                    )
                                }
                            }
                        }
                    } else if (!isVisible || finalHeight == 0) {
                        // A hide request or a zero height hides the container, except during the
                        // emoji-to-keyboard switch, when it stays visible at its current height.
                        // The height in layoutParams is kept for the next show.
                        if (switchingFromEmojiToKeyboard &&
                            currentPanelType == PanelType.KEYBOARD
                        ) {
                            Log.d(TAG, "从表情面板切换到键盘，保持容器可见")
                            visible(binding.bottom.portraitChatInputActionContainer)
                        } else {
                            gone(binding.bottom.portraitChatInputActionContainer)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "调整输入操作容器高度失败: ${e.message}")
                    e.printStackTrace()

                    // When the height logic throws, visibility is still set from the request and
                    // the panel state.
                    if (isVisible && currentPanelType != PanelType.NONE) {
                        visible(binding.bottom.portraitChatInputActionContainer)
                    } else if (switchingFromEmojiToKeyboard &&
                        currentPanelType == PanelType.KEYBOARD
                    ) {
                        visible(binding.bottom.portraitChatInputActionContainer)
                    } else {
                        gone(binding.bottom.portraitChatInputActionContainer)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "调整输入操作容器高度失败(外部): ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Third keyboard detector. It treats the gap between the root view's height and the bottom of
     * the visible frame as the keyboard: a 2400 px root with the frame ending at 1500 gives 900,
     * and with a 126 px bar, 774 is saved. Unlike the other two detectors, it acts only on a
     * change of state; a gap of exactly 200 does nothing.
     */
    private val globalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            try {
                // The listener can fire while no view exists, in which case it returns without
                // doing anything.
                val rootView = view ?: return@OnGlobalLayoutListener
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val screenHeight = rootView.rootView.height
                val keypadHeight = screenHeight - r.bottom

                if (keypadHeight > 200) {
                    lastKeyboardHeight = keypadHeight
                    val actualHeight = keypadHeight - getNavigationBarHeight()

                    if (actualHeight > 100 && lastValidKeyboardHeight <= 0) {
                        lastValidKeyboardHeight = actualHeight
                        Log.d(
                            TAG,
                            "GlobalLayout - 保存有效键盘高度: $lastValidKeyboardHeight"
                        )
                    }

                    // The resize and scroll run only on the change into KEYBOARD, not on every
                    // layout while the keyboard stays up.
                    if (currentPanelType != PanelType.KEYBOARD) {
                        currentPanelType = PanelType.KEYBOARD

                        if (switchingFromEmojiToKeyboard) {
                            Log.d(TAG, "GlobalLayout - 键盘已显示，重置从表情面板切换到键盘的标志")

                            binding.bottom.portraitChatInputEdit.postDelayed({
                                switchingFromEmojiToKeyboard = false
                                emojiToKeyboardHeight = 0

                                adjustInputActionContainerHeight(true)
                            }, 300)
                        } else {
                            adjustInputActionContainerHeight(true)
                        }

                        if (messageAdapter.itemCount > 0) {
                            binding.portraitChatRv.post {
                                binding.portraitChatRv.scrollToPosition(
                                    messageAdapter.itemCount - 1
                                )
                            }
                        }
                    }
                } else if (keypadHeight < 200 &&
                    currentPanelType == PanelType.KEYBOARD
                ) {
                    // Reached only when the gap drops below 200 while in KEYBOARD, so open emoji
                    // or more-actions panels are left alone.
                    currentPanelType = PanelType.NONE

                    if (switchingFromEmojiToKeyboard) {
                        switchingFromEmojiToKeyboard = false
                        emojiToKeyboardHeight = 0
                    }

                    adjustInputActionContainerHeight(false)
                }
            } catch (e: Exception) {
                Log.e(TAG, "全局布局监听器处理异常: ${e.message}")
            }
        }

    /**
     * This screen registers no element trackers of its own.
     */
    override fun initElementTrackers() {
    }

    companion object {
        private const val TAG = "PortraitChatFragment"

        /**
         * 创建竖屏聊天Fragment实例
         */
        fun newInstance(): PortraitChatFragment {
            // Takes no arguments; the screen reads the friend from
            // TapRelationInternal.currentChattingFriend, which must be set before the views are
            // created.
            return PortraitChatFragment()
        }
    }
}
