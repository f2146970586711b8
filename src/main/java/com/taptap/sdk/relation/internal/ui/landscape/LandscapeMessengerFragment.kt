/*
 * Runs the landscape messenger screen, with a friends list beside a chat panel. Picking a friend
 * closes the timing for the previous chat, clears unread counts, makes the item
 * TapRelationInternal.currentChattingFriend and hands off to handleFriendSelected. That shared
 * current friend is the target of every later quick message, mute toggle, unfollow and
 * pull-to-refresh. registerObservers feeds view-model and data-store flows into handler functions
 * that take this fragment. friendChattingTimestamp marks when the open chat started, and onPause
 * or onDestroyView turns it into a page-time event.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.databinding.FragmentLandscapeMessengerBinding
import com.taptap.sdk.relation.internal.ChatActionCallback
import com.taptap.sdk.relation.internal.FriendsListActionCallback
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.QuickMessage
import com.taptap.sdk.relation.internal.ui.landscape.friendslist.FriendsItemSelectedListener
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.UUID

internal class LandscapeMessengerFragment : BaseMessengerFragment() {
    /**
     * Inflated from the fragment's own layoutInflater with no parent, so onCreateView ignores its
     * inflater and container and just returns the root.
     */
    internal val binding: FragmentLandscapeMessengerBinding by LifecycleAwareViewBinding {
        FragmentLandscapeMessengerBinding.inflate(layoutInflater)
    }

    /**
     * Milliseconds from TapTime when the current friend's chat was opened. Zero means no open
     * session, and then no page time is reported. Only a friend selection sets it; pause and view
     * destruction reset it to 0.
     */
    private var friendChattingTimestamp = 0L

    /**
     * Paging cursor handed to fetchChatMessageList on pull-to-refresh; it is empty until assigned.
     */
    internal var prevPage = ""
    /**
     * A single instance, bound to this fragment, is reused for every refresh request.
     */
    internal val messageRequestCallback = MessageRequestCallback(this)

    override val trackPage = "friend_and_message_list"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.landscapeFriendsListView.setFriendItemSelectedListener(object :
            FriendsItemSelectedListener {
            override fun onFriendsSelected(item: FriendsListItem) {
                // The first show is sent as is_resume "0", and any later show as "1".
                val isFirstShow = isFirstShown()
                RelationTracker.pageView(
                    "message_detail",
                    mutableMapOf(
                        "is_resume" to if (isFirstShow) "0" else "1",
                        "message_obj_type" to "userMsg",
                        "message_obj_id" to item.user.sdkUserId
                    )
                )
                // This runs before currentChattingFriend is replaced, so the time goes to the
                // previous friend. For example, a chat opened at 10000 and left at 25000 reports
                // 15000 ms.
                if (friendChattingTimestamp > 0) {
                    val currentTime = TapTime.currentTimeInMillis
                    val duration = currentTime - friendChattingTimestamp
                    RelationTracker.pageTime(
                        "message_detail",
                        duration,
                        mutableMapOf(
                            "is_resume" to if (isFirstShown()) "0" else "1",
                            "message_obj_type" to "userMsg",
                            "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                        )
                    )
                }
                // The server-side clear is skipped when the previous friend has an empty id, as
                // when nothing has been chosen yet. The local unread count is zeroed either way.
                if (TapRelationInternal.currentChattingFriend.user.sdkUserId.isNotEmpty()) RelationApi.clearUnread(TapRelationInternal.currentChattingFriend.user.sdkUserId)
                TapRelationInternal.currentChattingFriend.messageInboxInfo.unreadCount = 0
                val sdkUserId = item.user.sdkUserId
                // The newly picked friend's unread count is cleared on the server and locally with
                // no id check.
                RelationApi.clearUnread(sdkUserId)
                item.messageInboxInfo.unreadCount = 0
                friendChattingTimestamp = TapTime.currentTimeInMillis
                // Must follow the timing and unread steps above, which still read the old friend.
                // Every callback below reads this new value.
                TapRelationInternal.currentChattingFriend = item
                // Runs in lifecycleScope, so the work is cancelled if the fragment is destroyed.
                lifecycleScope.launch {
                    handleFriendSelected(this@LandscapeMessengerFragment, item)
                }
            }
        })

        // A cached list is shown at once. Otherwise a fetch is started, and its result arrives
        // through the friendsList flow collected in registerObservers.
        if (MessengerDataStore.cachedFriendsList.isNotEmpty()) {
            binding.landscapeFriendsListView.updateFriendsList(MessengerDataStore.cachedFriendsList)
        } else {
            MessengerDataStore.fetchFriendsList()
        }
        binding.landscapeFriendsListView.setActionCallback(object : FriendsListActionCallback {
            override fun onApplyListClick() {
                // Clears the apply-list badge count before the list opens. The followCount
                // collector then sees the zero.
                MessengerDataStore.followCount.value = 0
                TapRelationInternal.openApplyList()
            }

            override fun onNotificationCheckChanged(checked: Boolean) {
                activityViewModel.setNotificationSetting(checked)
            }
        })

        binding.landscapeChatView.setChatActionCallback(object : ChatActionCallback {
            override fun onClickQuickMessage(quickMessage: QuickMessage, position: Int) {
                // A fresh UUID ties this send to its QuickMessageSendCallback. The callback is
                // registered before the send starts, so a state update cannot come back before it
                // exists.
                val sentMessageId = UUID.randomUUID().toString()
                val callback = QuickMessageSendCallback(sentMessageId, quickMessage, position)
                TapRelationInternal.registerMessageStateCallback(callback)
                // A non-empty sharing objType sends a sharing message to the current friend.
                // Otherwise plain text is sent, using contents, or text when contents is empty.
                if (quickMessage.sharing.messageParams.objType.isNotEmpty()) {
                    activityViewModel.sendSharingMessage(
                        listOf(TapRelationInternal.currentChattingFriend.user.sdkUserId),
                        null,
                        sentMessageId,
                        quickMessage.sharing,
                        null
                    )
                } else {
                    activityViewModel.sendMessage(
                        TapRelationInternal.currentChattingFriend.user.sdkUserId,
                        sentMessageId,
                        quickMessage.contents.ifEmpty { quickMessage.text }
                    )
                }
            }

            override fun onNoticeCheckChanged(notice: Boolean) {
                activityViewModel.setMute(
                    TapRelationInternal.currentChattingFriend.user.sdkUserId,
                    notice
                )
            }

            override fun onUnfollowClick() {
                activityViewModel.unfollowUser(
                    TapRelationInternal.currentChattingFriend.user.sdkUserId,
                    "message_detail"
                )
            }
        })
        // When the layout has no view with this id, no close listener is set.
        view.findViewById<View?>(R.id.landscape_messenger_close_panel)?.setOnClickListener {
            activity?.finish()
        }

        // Pull-to-refresh asks for the current friend's messages from the prevPage cursor. Results
        // go to messageRequestCallback.
        binding.landscapeChatView.getRefreshLayout().setOnRefresh {
            activityViewModel.fetchChatMessageList(
                TapRelationInternal.currentChattingFriend.user.sdkUserId,
                prevPage,
                messageRequestCallback
            )
        }
    }

    /**
     * The new_fans tracker on the apply-list icon carries reddotCnt as the followCount value read
     * at registration, not a live value.
     */
    override fun initElementTrackers() {
        val element =
            binding.landscapeFriendsListView.findViewById<View>(R.id.landscape_friends_apply_list_icon)
        registerElementTracker(
            element,
            trackPage,
            "new_fans",
            null,
            mutableMapOf("reddotCnt" to "${MessengerDataStore.followCount.value}")
        )
    }

    /**
     * Each flow gets its own coroutine, so one collector cannot block the others. collectLatest
     * cancels a handler still running when a newer value arrives. followCount uses
     * launchWhenResumed, so its collection is suspended while the fragment is not resumed.
     */
    override fun registerObservers() {
        // Observed with the fragment itself as lifecycle owner.
        activityViewModel.quickMessageList.observe(this) { messageList ->
            binding.landscapeChatView.setQuickMessageList(messageList)
        }
        lifecycleScope.launch {
            activityViewModel.chatMessageList.collectLatest(onChatMessageList(this@LandscapeMessengerFragment))
        }
        lifecycleScope.launch {
            activityViewModel.currentChattingFriend.collectLatest(
                onCurrentChattingFriend(
                    this@LandscapeMessengerFragment
                )
            )
        }
        lifecycleScope.launch {
            activityViewModel.appendMessage.collectLatest(onAppendMessage(this@LandscapeMessengerFragment))
        }
        lifecycleScope.launch {
            activityViewModel.appendMessageList.collectLatest(onAppendMessageList(this@LandscapeMessengerFragment))
        }
        lifecycleScope.launch {
            activityViewModel.appendHistoryMessageList.collectLatest(
                onAppendHistoryMessageList(
                    this@LandscapeMessengerFragment
                )
            )
        }
        lifecycleScope.launch {
            MessengerDataStore.friendsList.collectLatest(onFriendsList(this@LandscapeMessengerFragment))
        }
        lifecycleScope.launch {
            activityViewModel.realtimeReceivedMessage.collectLatest(
                onRealtimeReceivedMessage(
                    this@LandscapeMessengerFragment
                )
            )
        }
        lifecycleScope.launch {
            activityViewModel.realtimeMuteMessage.collectLatest(onRealtimeMuteMessage(this@LandscapeMessengerFragment))
        }
        lifecycleScope.launch {
            MessengerDataStore.setAlias.collectLatest(onSetAlias(this@LandscapeMessengerFragment))
        }
        lifecycleScope.launch {
            activityViewModel.unfollowResult.collectLatest(onUnfollowResult(this@LandscapeMessengerFragment))
        }
        lifecycleScope.launchWhenResumed {
            MessengerDataStore.followCount.collectLatest(onFollowCount(this@LandscapeMessengerFragment))
        }
    }

    /**
     * On the first show, the selection path logs the detail page view. Only later resumes log it
     * here, always with is_resume "1", for the current friend.
     */
    override fun onResume() {
        super.onResume()
        binding.landscapeChatEmptyTipsView.onResume()
        if (!isFirstShown()) {
            RelationTracker.pageView(
                "message_detail",
                mutableMapOf(
                    "is_resume" to "1",
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                )
            )
        }
    }

    /**
     * Page time is reported before super.onPause. Resetting the timestamp to 0 stops onDestroyView
     * from reporting the same span again. Time is not counted again after a resume until a friend
     * is picked once more.
     */
    override fun onPause() {
        if (friendChattingTimestamp > 0) {
            val currentTime = TapTime.currentTimeInMillis
            val duration = currentTime - friendChattingTimestamp
            RelationTracker.pageTime(
                "message_detail",
                duration,
                mutableMapOf(
                    "is_resume" to if (isFirstShown()) "0" else "1",
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                )
            )
        }
        friendChattingTimestamp = 0
        super.onPause()
    }

    /**
     * Same timing report as onPause. It only fires if no pause has already reset the timestamp.
     */
    override fun onDestroyView() {
        if (friendChattingTimestamp > 0) {
            val currentTime = TapTime.currentTimeInMillis
            val duration = currentTime - friendChattingTimestamp
            RelationTracker.pageTime(
                "message_detail",
                duration,
                mutableMapOf(
                    "is_resume" to if (isFirstShown()) "0" else "1",
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                )
            )
        }
        friendChattingTimestamp = 0
        // The current friend's id is saved as lastChatFriendId before the view is torn down.
        // currentChattingFriend itself is left unchanged.
        TapRelationInternal.lastChatFriendId = TapRelationInternal.currentChattingFriend.user.sdkUserId
        super.onDestroyView()
    }
}
