package com.taptap.sdk.relation.internal.ui.portrait.friendslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.components.androidx.popupwindow.CommonPopupWindow
import com.taptap.sdk.components.androidx.popupwindow.ListItemDelegate
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.invisible
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.databinding.FragmentPortraitFriendsListBinding
import com.taptap.sdk.relation.internal.KeyboardChangeCallback
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.goTapTap
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.track.SearchInputEndEvent
import com.taptap.sdk.relation.internal.ui.widgets.SearchActionCallback
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.HintItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.ToggleItemDelegate
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import java.util.UUID
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class PortraitFriendsListFragment : BaseMessengerFragment() {

    /**
     * The binding is tied to the view lifecycle, so onCreateView only returns its root and no view
     * should be touched before onViewCreated or after onDestroyView.
     */
    private val binding: FragmentPortraitFriendsListBinding by LifecycleAwareViewBinding { inflater ->
        FragmentPortraitFriendsListBinding.inflate(inflater, null, false)
    }

    private var popupWindow: PopupWindow? = null

    private val friendsListAdapter = PortraitFriendsListAdapter(this)

    private var searchKeyword = "" // 记录搜索关键词

    /**
     * Reports the end of a search input when the keyboard hides, but only while the search widget
     * is active; the result count is the number of rows the adapter holds at that moment.
     */
    private val keyboardChangeCallback = object : KeyboardChangeCallback {
        override fun onKeyboardHidden() {
            if (binding.portraitFriendsListSearchWidget.isSearching()) {
                SearchInputEndEvent.Builder()
                    .action("searchInputEnd")
                    .page("friend_and_message_list")
                    .objectType("search_user")
                    .putExtras("search_keyword", searchKeyword)
                    .putExtras(
                        "search_result_cnt",
                        if (binding.portraitFriendsListSearchWidget.isSearching()) {
                            friendsListAdapter.itemCount.toString()
                        } else "0"
                    )
                    .build()
                    .submit()
            }
        }
    }

    override val trackPage: String = "friend_and_message_list"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFriendsList()
        initClickListeners()
        initSearch()

        // Registered here and unregistered in onDestroyView, so the callback, which reads the
        // binding, only fires while the view exists.
        TapRelationInternal.registerKeyboardChangeCallback(keyboardChangeCallback)
    }

    override fun initElementTrackers() {
        registerElementTracker(
            binding.top.portraitFriendsApplyListIcon,
            pageId = trackPage,
            objectId = "new_fans",
            params = mutableMapOf(
                "reddotCnt" to MessengerDataStore.followCount.value.toString()
            )
        )
    }

    private fun initSearch() {
        binding.portraitFriendsListSearchWidget.setEnableCancel(true)
        binding.portraitFriendsListSearchWidget.setActionCallback(object : SearchActionCallback {
            override fun onStartSearching() {
                // 清空列表
                RelationTracker.click("friend_and_message_list", "search_user_input")
                friendsListAdapter.setData(emptyList())
            }

            override fun onKeywordChange(keyword: String) {
                searchKeyword = keyword
                // An empty keyword shows a blank list with the empty tips hidden, rather than the
                // full friends list; only onCancelSearch restores the full list.
                if (keyword.isEmpty()) {
                    friendsListAdapter.setData(emptyList())

                    binding.portraitFriendsListEmptyContainer.hide()
                    binding.portraitFriendsListRv.visible()
                    return
                }
                // Case-insensitive substring match on either the name or the alias, e.g. "tap"
                // matches a friend named "TapFan".
                val filteredData = MessengerDataStore.cachedFriendsList
                    .filter { it.user.name.contains(keyword, true) || it.user.alias.contains(keyword, true) }
                if (filteredData.isEmpty()) {
                    // No match shows the empty container with tips type 2 and removes the list
                    // from layout.
                    binding.portraitFriendsListEmptyContainer.setTipsType(2)
                    binding.portraitFriendsListEmptyContainer.show()
                    binding.portraitFriendsListRv.gone()
                } else {
                    binding.portraitFriendsListEmptyContainer.hide()
                    binding.portraitFriendsListRv.visible()
                }
                // The keyword is passed along with the filtered rows, and this also runs when the
                // result is empty, so the adapter is cleared.
                friendsListAdapter.setSearchData(filteredData, keyword)
            }

            override fun onCancelSearch(edit: EditText) {
                searchKeyword = ""
                getImeService().hideSoftInputFromWindow(edit.windowToken, 0)

                // Restores the cached full list and drops the keyword, so a later keyboard-hidden
                // event reports an empty keyword.
                friendsListAdapter.setData(MessengerDataStore.cachedFriendsList)
            }
        })
    }

    private fun initClickListeners() {
        binding.top.portraitFriendsListCloseIcon.setOnClickListener {
            activity?.finish()
        }

        binding.top.portraitFriendsApplyListIcon.setOnClickListener {
            RelationTracker.click(
                pageId = trackPage,
                objectType = "new_fans",
                params = mutableMapOf(
                    "reddotCnt" to MessengerDataStore.followCount.value.toString()
                )
            )
            // The fans page opens only after getFollowers returns, because both run in order
            // inside one coroutine.
            lifecycleScope.launch {
                activityViewModel.getFollowers(RelationApiRequestTag.REQUEST_TIPS_FANS_LIST)
                AndroidIntentCenter.goTo(requireContext(), AndroidIntentCenter.SCHEME_FANS)
            }
            // The badge is cleared locally and followCount is reset to 0 at once, without waiting
            // for markAsRead; the followCount observer also keeps the badge hidden for values
            // below 1.
            binding.top.portraitFriendsItemUnreadCount.invisible()

            // 清除消息未读状态
            RelationApi.markAsRead()
            MessengerDataStore.followCount.value = 0
        }

        binding.top.portraitFriendsMenuIcon.setOnClickListener {
            RelationTracker.click(pageId = "friend_and_message_list", objectType = "more_settings_icon")
            val context = requireContext()
            // A new popup is built on each click and replaces the field, so the toggle and hint
            // callbacks dismiss whichever popup is current.
            popupWindow = CommonPopupWindow.Builder(
                context
            ).setDelegate(
                ListItemDelegate
                    .Builder()
                    .use { }
                    .setItems(
                        listOf(
                            ToggleItemDelegate.Toggle(
                                title = "新消息横幅提示",
                                isOn = TapRelationInternal.isNotificationEnable,
                                onToggle = { isOn ->
                                    TapRelationInternal.isNotificationEnable = isOn
                                    activityViewModel.setNotificationSetting(isOn)
                                    popupWindow?.dismiss()
                                }
                            ),
                            HintItemDelegate.Hint(
                                title = "添加好友",
                                hint = "需前往TapTap",
                                goTo = {
                                    goTapTap(targetUri = TapRelationInternal.goTapAddFriendUri)
                                    popupWindow?.dismiss()
                                }
                            )
                        )
                    )
                    .build()
            ).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).build()
            popupWindow?.showAsDropDown(binding.top.portraitFriendsMenuIcon)

            // Exposure events are sent only if the popup actually showed.
            if (popupWindow?.isShowing == true) {
                RelationTracker.view(
                    "friend_and_message_list",
                    "settings_new_message_bar_switch",
                    params = mutableMapOf(
                        "item_status" to
                            if (TapRelationInternal.isNotificationEnable) {
                                "on"
                            } else "off"
                    )
                )
                RelationTracker.view(
                    "friend_and_message_list",
                    "settings_add_friends_item",
                )
            }
        }
    }

    private fun initFriendsList() {
        // A cached list is shown at once; otherwise a fetch starts, and its result reaches the
        // adapter through the friendsList observer.
        if (MessengerDataStore.cachedFriendsList.isNotEmpty()) {
            binding.portraitFriendsListSearchWidget.visible()
            binding.portraitFriendsListEmptyContainer.hide()
            binding.portraitFriendsListRv.visible()

            friendsListAdapter.setData(MessengerDataStore.cachedFriendsList)
        } else {
            MessengerDataStore.fetchFriendsList()
        }
        binding.portraitFriendsListRv.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.portraitFriendsListRv.adapter = friendsListAdapter

        friendsListAdapter.setInteractCallback(object : OnFriendsInteractCallback {
            override fun onInvite(
                friend: FriendsListItem,
                position: Int,
                inviteContainer: ViewGroup
            ) {
                // Each invite gets a fresh random local id, so repeated invites to the same friend
                // are distinct messages.
                val localId = UUID.randomUUID().toString()
                activityViewModel.sendSharingMessage(
                    ids = listOf(friend.user.sdkUserId),
                    localId = localId,
                    req = MessageSharingReq(
                        messageParams = MessageParams(
                            objType = "game_invite", objId = TapRelationInternal.tapAppId
                        )
                    ),
                    callback = object : TapTapCallback<Any?> {
                        override fun onSuccess(result: Any?) {
                            // Only the row at the position captured when the invite was tapped is
                            // redrawn.
                            friendsListAdapter.notifyItemChanged(position)
                        }

                        override fun onFail(exception: TapTapException) {
                        }
                    }
                )
            }

            override fun onChatting(friend: FriendsListItem) {
                TapRelationInternal.currentChattingFriend = friend
                lifecycleScope.launch {
                    val params = mutableMapOf("user_id" to friend.user.sdkUserId)
                    // Conversation id and unread count are sent only when a conversation exists;
                    // user_id is always sent.
                    if (friend.messageInboxInfo.lastMessage.messageId.isNotEmpty()) {
                        params["conversation_id"] = friend.user.sdkUserId
                        params["number_count"] = friend.messageInboxInfo.unreadCount.toString()
                    }

                    // Follower data is requested before the chat page opens, in the same order as
                    // the fans icon.
                    activityViewModel.getFollowers(RelationApiRequestTag.REQUEST_TIPS_FANS_LIST)

                    AndroidIntentCenter.goTo(
                        requireContext(),
                        AndroidIntentCenter.SCHEME_BOX,
                        queryParameters = params
                    )
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        binding.portraitFriendsListEmptyContainer.onResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Exposure is checked again when the fragment becomes visible, because hiding does not
            // trigger onResume.
            friendsListAdapter.checkVisibleItemsExposure()
        }
    }

    override fun registerObservers() {
        // Each collector runs only while the fragment is resumed, so updates that arrive while it
        // is paused are handled once it resumes.
        lifecycleScope.launchWhenResumed {
            MessengerDataStore.friendsList.collectLatest {
                friendsListAdapter.setData(it)
            }
        }

        lifecycleScope.launchWhenResumed {
            activityViewModel.realtimeReceivedMessage.collectLatest {
                friendsListAdapter.updateFriendConversations()
            }
        }

        lifecycleScope.launchWhenResumed {
            activityViewModel.realtimeMuteMessage.collectLatest {
                // Mute updates are posted to the main thread before they change the adapter.
                TapTapExecutors.MAIN_THREAD.execute {
                    friendsListAdapter.setMutedFriendId(it)
                }
            }
        }

        lifecycleScope.launchWhenResumed {
            MessengerDataStore.followCount.collectLatest {
                // Counts below 1 hide the badge; above 99 it shows "99+", e.g. 5 shows "5" and 150
                // shows "99+".
                if (it < 1) {
                    binding.top.portraitFriendsItemUnreadCount.invisible()
                } else {
                    binding.top.portraitFriendsItemUnreadCount.visible()
                    binding.top.portraitFriendsItemUnreadCount.text = if (it > 99) {
                        "99+"
                    } else it.toString()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        TapRelationInternal.unregisterKeyboardChangeCallback(keyboardChangeCallback)
    }

}
