/*
 * A bottom-anchored dialog fragment for typing a chat message to the current chatting friend or,
 * in alias mode, that friend's alias. The open type stored by newInstance is read in onCreate, and
 * initEdit uses it to pick the starting state: keyboard, emoji panel, more-actions panel or alias
 * entry. The emoji and more-actions child fragments share one container, whose height follows the
 * keyboard through a callback that is registered in onViewCreated and removed in onDismiss. Send
 * either hands the text to the activity view model with a tracked id and dismisses, or calls
 * RelationApi.setAlias. Emoji picks arrive through the view model's selectEmoji flow and are
 * inserted at the cursor.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.widget.addTextChangedListener
import androidx.lifecycle.lifecycleScope
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.databinding.FragmentInputDialogBinding
import com.taptap.sdk.relation.internal.KeyboardChangeCallback
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessengerDialogFragment
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import java.util.UUID
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class InputDialog : BaseMessengerDialogFragment() {

    companion object {
        internal const val KEY_OPEN_TYPE = "KEY_OPEN_TYPE"

        /**
         * The open type goes into the arguments bundle rather than a field, so it survives
         * fragment recreation; onCreate reads it back.
         */
        fun newInstance(openType: Int): InputDialog {
            val dialog = InputDialog()
            val bundle = Bundle()
            bundle.putInt(KEY_OPEN_TYPE, openType)
            dialog.arguments = bundle
            return dialog
        }
    }

    private val binding: FragmentInputDialogBinding by LifecycleAwareViewBinding {
        FragmentInputDialogBinding.inflate(it)
    }

    override val trackPage: String = ""

    /**
     * Resolved on first use, which needs the fragment to be attached at that moment.
     */
    private val imeService by lazy {
        context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    // 1: input, 2: emoji, 3: more actions, 4: set alias
    private var openType: Int? = 1
    /**
     * Both panels are created once with the dialog and added in onViewCreated; after that, show
     * and hide transactions toggle them instead of replacing them.
     */
    private val moreActionFragment: InputMoreActionFragment = InputMoreActionFragment()
    private val emojiFragment: InputEmojiFragment = InputEmojiFragment()
    private val keyboardChangeCallback = object : KeyboardChangeCallback {
        // A zero keyboard height leaves the current height unchanged. With totalBottomHeight 900
        // and keyboardHeight 600, the container is set to 900; reassigning layoutParams requests a
        // new layout.
        override fun onKeyboardHeightChanged(totalBottomHeight: Int, keyboardHeight: Int) {
            binding.apply {
                val layoutParams = inputDialogActionContainer.layoutParams
                if (keyboardHeight > 0) {
                    layoutParams.height = totalBottomHeight
                }
                inputDialogActionContainer.layoutParams = layoutParams
            }
        }

        // Returns the container to wrap_content so it sizes to whichever panel is showing.
        override fun onKeyboardHidden() {
            binding.apply {
                val layoutParams = inputDialogActionContainer.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                inputDialogActionContainer.layoutParams = layoutParams
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1 when the key is absent; with no arguments at all, openType becomes null
        // and no branch in initEdit matches.
        openType = arguments?.getInt(KEY_OPEN_TYPE, 1)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TapRelationInternal.registerKeyboardChangeCallback(keyboardChangeCallback)
        // The first transaction adds more-action; the second adds emoji and hides both, so no
        // panel shows before initEdit chooses one. Transactions run in commit order.
        childFragmentManager.beginTransaction()
            .add(
                R.id.input_dialog_action_container,
                moreActionFragment,
                "more_action_fragment"
            )
            .commitAllowingStateLoss()

        childFragmentManager.beginTransaction()
            .add(
                R.id.input_dialog_action_container,
                emojiFragment,
                "emoji_fragment"
            )
            .hide(moreActionFragment)
            .hide(emojiFragment)
            .commitAllowingStateLoss()

        binding.apply {
            // Only gaining focus acts; hideSoftInput's clearFocus therefore doesn't re-hide a
            // panel that was just shown.
            inputDialogText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    childFragmentManager.beginTransaction().hide(emojiFragment)
                        .commitAllowingStateLoss()
                    childFragmentManager.beginTransaction().hide(moreActionFragment)
                        .commitAllowingStateLoss()
                    inputDialogAddEmoji.setImageResource(R.drawable.inout_emoji_icon)
                }
            }
        }
        initEdit()
        initClickListeners()
    }

    private fun initClickListeners() {
        binding.apply {
            inputDialogAddWidget.setOnClickListener {
                switchToMoreAction()
            }
            inputDialogAddEmoji.setDebounceClickListener {
                // The icon tracks the state: the keyboard icon while the emoji panel is visible,
                // the emoji icon otherwise.
                if (emojiFragment.isVisible) {
                    switchToInput()
                } else {
                    switchToEmoji()
                }
            }
            inputDialogSendButton.setDebounceClickListener {
                hideSoftInput()
                // Type 4 is alias mode; every other value sends a message.
                if (openType != 4) {
                    // The same id goes to SendCallback and to sendMessage, which ties state
                    // updates to this particular send.
                    val uuid = UUID.randomUUID().toString()
                    val sendCallback = SendCallback(uuid)
                    TapRelationInternal.registerMessageStateCallback(sendCallback)
                    RelationTracker.click(
                        "message_detail",
                        "message_send_btn",
                        mutableMapOf(
                            "message_obj_type" to "userMsg",
                            "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                        ),
                        mutableMapOf(
                            "block" to "expand_area"
                        )
                    )
                    activityViewModel.sendMessage(
                        TapRelationInternal.currentChattingFriend.user.sdkUserId,
                        uuid,
                        inputDialogText.text.toString()
                    )
                    // Only message mode dismisses here; alias mode instead passes this dialog to
                    // SetAliasCallback.
                    dismissAllowingStateLoss()
                } else {
                    val sdkUserId = TapRelationInternal.currentChattingFriend.user.sdkUserId
                    val alias = inputDialogText.text.toString()
                    RelationApi.setAlias(
                        sdkUserId,
                        alias,
                        SetAliasCallback(
                            sdkUserId,
                            alias,
                            this@InputDialog
                        )
                    )
                }
            }
        }
    }

    private fun initEdit() {
        binding.apply {
            // Text size and background depend on orientation: 12f in landscape, 14f in portrait.
            if (isLandscape()) {
                inputDialogSendButton.setTextSize(12f)
                inputDialogSendButton.setBackgroundResource(R.drawable.bg_input_action_button_landscape)
            } else {
                inputDialogSendButton.setTextSize(14f)
                inputDialogSendButton.setBackgroundResource(R.drawable.bg_input_action_button_portrait)
            }
            inputDialogSendButton.setText("发送")
            inputDialogText.addTextChangedListener(
                onTextChanged = { _: CharSequence?, _: Int, _: Int, _: Int ->

                }, afterTextChanged = { editable: Editable? ->
                    if (editable.isNullOrEmpty()) {
                        inputDialogSendButton.gone()
                    } else {
                        inputDialogSendButton.visible()
                        // an alias is limited to ten characters
                        if (openType == 4 && editable.length > 10) {
                            // Typing 12 characters keeps the first 10. The delete fires
                            // afterTextChanged again, but by then the length is 10, so trimming
                            // stops.
                            editable.delete(10, editable.length)
                            showToast("最多输入十个字")
                        }
                    }
                }
            )
            // Values outside 1–4 leave both panels hidden and request no focus.
            when (openType) {
                1 -> {
                    switchToInput()
                }
                3 -> {
                    switchToMoreAction()
                }
                2 -> {
                    switchToEmoji()
                }
                4 -> {
                    switchToSetAlias()
                }
            }
        }
    }

    /**
     * collectLatest abandons handling of an earlier emoji if a new one arrives first.
     */
    override fun registerObservers() {
        lifecycleScope.launch {
            activityViewModel.selectEmoji.collectLatest {
                binding.apply {
                    // A selected range is replaced by the emoji. With cursor "ab|cd" (start = end
                    // = 2) and a two-char sequence, the text becomes "ab" + emoji + "cd" and the
                    // cursor moves to 4, counted in UTF-16 chars.
                    val start = inputDialogText.selectionStart
                    val end = inputDialogText.selectionEnd
                    val editable: Editable? = inputDialogText.text
                    val emojiCharSequence = it.emoji.checkEmojiVisible()
                    editable?.replace(start, end, emojiCharSequence)
                    inputDialogText.setSelection(start + emojiCharSequence.length)
                }
            }
        }
    }

    /**
     * Both panels are hidden before the field takes focus. The keyboard is requested 500 ms later,
     * after the focus change has settled.
     */
    private fun switchToInput() {
        binding.apply {
            inputDialogAddEmoji.setImageResource(R.drawable.inout_emoji_icon)
            childFragmentManager.beginTransaction().hide(emojiFragment).commitAllowingStateLoss()
            childFragmentManager.beginTransaction().hide(moreActionFragment).commitAllowingStateLoss()
            inputDialogText.requestFocus()
            inputDialogText.postDelayed({
                imeService.showSoftInput(inputDialogText, 0)
            }, 500)
        }
    }

    private fun switchToMoreAction() {
        binding.apply {
            inputDialogAddEmoji.setImageResource(R.drawable.inout_emoji_icon)
            // The keyboard is dismissed first so it and the panel don't both take the bottom
            // space.
            hideSoftInput()
            childFragmentManager.beginTransaction().show(moreActionFragment)
                .commitAllowingStateLoss()
            childFragmentManager.beginTransaction().hide(emojiFragment).commitAllowingStateLoss()
        }
    }

    private fun switchToEmoji() {
        binding.apply {
            inputDialogAddEmoji.setImageResource(R.drawable.input_keyboard_icon)
            hideSoftInput()
            childFragmentManager.beginTransaction().show(emojiFragment).commitAllowingStateLoss()
            childFragmentManager.beginTransaction().hide(moreActionFragment).commitAllowingStateLoss()
        }
    }

    /**
     * Alias mode removes the emoji and widget buttons, so only the field and the confirm button
     * remain. The hint shows the friend's name, and the keyboard is requested after 100 ms.
     */
    private fun switchToSetAlias() {
        childFragmentManager.beginTransaction().hide(emojiFragment).commitAllowingStateLoss()
        childFragmentManager.beginTransaction().hide(moreActionFragment).commitAllowingStateLoss()
        binding.apply {
            inputDialogAddWidget.gone()
            inputDialogAddEmoji.gone()
            inputDialogText.hint = "${TapRelationInternal.currentChattingFriend.user.name}（备注最多十个字）"
            inputDialogSendButton.text = "确认"
            inputDialogText.requestFocus()
            inputDialogText.postDelayed({
                imeService.showSoftInput(inputDialogText, 0)
            }, 100)
        }

    }

    /**
     * Window attributes are set in onStart because the dialog window exists by then. It spans the
     * full width at the bottom and wraps its height; the null background drops the default dialog
     * frame.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(null)
            val param = attributes
            param.width = ViewGroup.LayoutParams.MATCH_PARENT
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT
            param.gravity = Gravity.BOTTOM
            attributes = param
        }
    }

    /**
     * Pairs with the registration in onViewCreated, so the callback stops touching this dialog's
     * binding once it is dismissed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        TapRelationInternal.unregisterKeyboardChangeCallback(keyboardChangeCallback)
    }

    /**
     * Clearing focus after hiding the keyboard stops the field from reopening it; the focus
     * listener ignores focus loss.
     */
    private fun hideSoftInput() {
        imeService.hideSoftInputFromWindow(
            binding.inputDialogText.windowToken, 0
        )
        binding.inputDialogText.clearFocus()
    }
}
