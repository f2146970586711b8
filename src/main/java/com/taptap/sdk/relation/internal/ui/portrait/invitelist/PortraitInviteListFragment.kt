/*
 * Shows the friend list for play or team invitations and sends the invites. Friends come from
 * MessengerDataStore, either straight from its cache or from its friendsList flow once a fetch
 * finishes, and fill inviteListAdapter. Checking a friend there adds them to sendListAdapter's
 * horizontal row, and unchecking them in that row unchecks them in the main list; the send
 * container is shown only while someone is selected. The search widget filters the cached list by
 * name or alias, and choosing a search result clears the search and restores the full list. The
 * keyboard callback is registered in onViewCreated and unregistered in onDestroyView.
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.databinding.FragmentPortraitInviteBinding
import com.taptap.sdk.relation.internal.KeyboardChangeCallback
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.Extra
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.track.InvitePlaySendBtnClickEvent
import com.taptap.sdk.relation.internal.track.SearchInputClickEvent
import com.taptap.sdk.relation.internal.track.SearchInputEndEvent
import com.taptap.sdk.relation.internal.ui.widgets.SearchActionCallback
import com.taptap.sdk.ui.arch.viewBinding
import java.util.UUID
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 邀请好友列表
 */
internal class PortraitInviteListFragment : BaseMessengerFragment() {

    private val binding: FragmentPortraitInviteBinding by viewBinding(FragmentPortraitInviteBinding::inflate)

    /**
     * Both adapters belong to the fragment instance, not the view; onViewCreated attaches them and
     * fills them again.
     */
    private val inviteListAdapter = PortraitInviteListAdapter()
    private val sendListAdapter = PortraitSendFriendAdapter()

    /**
     * An empty team id means there is no team: the send button then sends game invites instead of
     * team invites.
     */
    private var teamId: String = ""

    companion object {
        /**
         * Passes the team id through the fragment arguments, so it is still there when the system
         * recreates the fragment; onCreate reads it back.
         */
        fun newInstance(teamId: String): PortraitInviteListFragment {
            val fragment = PortraitInviteListFragment()
            val bundle = Bundle()
            bundle.putString(TapRelationInternal.KEY_TEAM_ID, teamId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * When the keyboard hides while the search widget is active, reports a search-end event with
     * the last keyword and the adapter's current item count.
     */
    private val keyboardChangeCallback = object : KeyboardChangeCallback {
        override fun onKeyboardHidden() {
            if (binding.portraitInviteSearchWidget.isSearching) {
                SearchInputEndEvent.Builder()
                    .action("searchInputEnd")
                    .page("invite_play_friend_list")
                    .objectType("search_user")
                    .putExtras("search_keyword", searchKeyword)
                    .putExtras("search_result_cnt", if (binding.portraitInviteSearchWidget.isSearching) inviteListAdapter.itemCount.toString() else "0")
                    .build()
                    .submit()
            }
        }
    }

    override val trackPage: String = "invite_play_friend_list"
    /**
     * Updated on every keyword change; only the keyboard callback reads it for tracking.
     */
    private var searchKeyword: String = ""

    override fun onCreateView(

        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument or a missing key both end up as an empty string, which selects the
        // game invite path.
        teamId = arguments?.getString(TapRelationInternal.KEY_TEAM_ID, "") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Search 列表、选中列表
        binding.portraitInviteListRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.portraitInviteListRv.adapter = inviteListAdapter
        // Selection starts in the main list; this listener mirrors it into the send row and
        // toggles the send container.
        inviteListAdapter.setOnSelectedChangeListener(object : OnSelectedListener {
            override fun onSelected(friend: FriendsListItem, isEmpty: Boolean, fromSearch: Boolean) {
                sendListAdapter.addData(friend)
                binding.portraitInviteSendContainer.visible()
                // After a pick from search results, the input is cleared and the full cached list
                // comes back, so the user lands on the whole list again.
                if (fromSearch) {
                    binding.portraitInviteSearchWidget.reset() // 清空输入框
                    inviteListAdapter.setData(MessengerDataStore.cachedFriendsList)
                }
            }

            override fun onUnselected(friend: FriendsListItem, isEmpty: Boolean, fromSearch: Boolean) {
                sendListAdapter.removeData(friend)
                // isEmpty comes from the adapter and means no friend is still selected, so the
                // send container is hidden.
                if (isEmpty) {
                    binding.portraitInviteSendContainer.gone()
                } else {
                    binding.portraitInviteSendContainer.visible()
                }
                if (fromSearch) {
                    binding.portraitInviteSearchWidget.reset()
                    inviteListAdapter.setData(MessengerDataStore.cachedFriendsList)
                }
            }
        })
        binding.portraitInviteSendRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.portraitInviteSendRv.adapter = sendListAdapter
        // Removing a friend from the send row also clears that friend's check in the main list, so
        // both lists stay in step.
        sendListAdapter.setSelectedListener(object : OnSelectedListener {
            override fun onUnselected(friend: FriendsListItem, isEmpty: Boolean, fromSearch: Boolean) {
                // 取消选中待发送列表里某个好友时，需要通知好友列表取消勾选
                inviteListAdapter.unselectFriend(friend)
                if (isEmpty) {
                    binding.portraitInviteSendContainer.gone()
                } else {
                    binding.portraitInviteSendContainer.visible()
                }
            }
        })

        initClickListeners()
        // 注册键盘弹出监听器
        TapRelationInternal.registerKeyboardChangeCallback(keyboardChangeCallback)
        initSearch()
        // With an empty cache, a fetch is started and its result arrives through the friendsList
        // flow collected in registerObservers; otherwise the cached list is rendered at once.
        if (MessengerDataStore.cachedFriendsList.isEmpty()) {
            MessengerDataStore.fetchFriendsList()
        } else {
            updateFriendsList(MessengerDataStore.cachedFriendsList)
        }
    }

    override fun registerObservers() {
        // 获取好友列表
        lifecycleScope.launch {
            // Runs in lifecycleScope, so collection stops when the fragment's lifecycle is
            // destroyed; every emitted list is rendered through updateFriendsList.
            MessengerDataStore.friendsList.collectLatest {
                updateFriendsList(it)
            }
        }
    }

    private fun initClickListeners() {
        // 关闭
        binding.portraitFriendsListCloseIcon.setOnClickListener {
            this@PortraitInviteListFragment.activity?.finish()
        }
        // 发送
        binding.portraitInviteSendButton.setOnClickListener {
            // The main list's selectedList is the source of truth for recipients, not the send
            // row.
            if (inviteListAdapter.selectedList.isEmpty()) {
                showToast("请至少选择一位好友")
                return@setOnClickListener
            }
            val text: String = binding.portraitInviteSendEdit.text.toString()
            // Recipients are identified by sdkUserId; the tracking event gets them joined with
            // commas, for example "a,b,c".
            val friends = inviteListAdapter.selectedList.map { it.user.sdkUserId }
            InvitePlaySendBtnClickEvent.Builder()
                .action("click")
                .page("invite_play_friend_list")
                .objectType("invite_play_send_btn")
                .putExtras("invite_friends_list", friends.joinToString(","))
                .putExtras("invite_text", text)
                .putExtras("block", "invite_play_friend_list")
                .build()
                .submit()
            // One request per friend, each with its own random session id: three selected friends
            // give three sendSharingMessage calls with three ids. The success callbacks do
            // nothing.
            for (friend in friends) {
                val sessionId = UUID.randomUUID().toString()
                // With a team id, the message is a "team_invite" carrying the team id in Extra;
                // both kinds use the app id as objId.
                if (teamId.isNotEmpty()) {
                    activityViewModel.sendSharingMessage(
                        listOf(friend),
                        text,
                        sessionId,
                        MessageSharingReq(
                            messageParams = MessageParams(
                                objType = "team_invite",
                                objId = TapRelationInternal.tapAppId,
                                extra = Extra(teamId)
                            )),
                        object : TapTapCallback<Unit> {
                            override fun onSuccess(result: Unit) {
                            }
                        }
                    )
                } else {
                    activityViewModel.sendSharingMessage(
                        listOf(friend),
                        text,
                        sessionId,
                        MessageSharingReq(
                            messageParams = MessageParams(
                                objType = "game_invite",
                                objId = TapRelationInternal.tapAppId
                            )),
                        object : TapTapCallback<Unit> {
                            override fun onSuccess(result: Unit) {
                            }
                        }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards onResume to the empty-state container.
        binding.portraitInviteListEmptyContainer.onResume()
    }

    private fun initSearch() {
        binding.portraitInviteSearchWidget.setEnableCancel(true)
        binding.portraitInviteSearchWidget.setActionCallback(object : SearchActionCallback {
            override fun onStartSearching() {
                SearchInputClickEvent.Builder()
                    .action("click")
                    .page("invite_play_friend_list")
                    .objectType("search_user_input")
                    .build()
                    .submit()
                // Entering search mode clears the list, so nothing shows until a keyword is typed.
                inviteListAdapter.setData(emptyList())
            }

            override fun onKeywordChange(keyword: String) {
                searchKeyword = keyword
                // An empty keyword shows an empty list with no empty-state tip, instead of the "no
                // results" tip.
                if (keyword.isEmpty()) {
                    inviteListAdapter.setData(emptyList())
                    binding.portraitInviteListRv.visible()
                    binding.portraitInviteListEmptyContainer.gone()
                } else {
                    // Case-insensitive substring match on name or alias: the keyword "an" matches
                    // the name "Anna" or the alias "DAN".
                    val result = MessengerDataStore.cachedFriendsList.filter {
                        it.user.name.contains(keyword, true) || it.user.alias.contains(
                            keyword,
                            true
                        )
                    }

                    if (result.isEmpty()) {
                        binding.portraitInviteListRv.gone()
                        binding.portraitInviteListEmptyContainer.visible()
                        // 搜索无结果
                        binding.portraitInviteListEmptyContainer.setTipsType(2)
                    } else {
                        binding.portraitInviteListRv.visible()
                        binding.portraitInviteListEmptyContainer.gone()
                    }

                    // Called even when there are no results, so the adapter never keeps stale
                    // matches; the keyword is passed along with the matches.
                    inviteListAdapter.setSearchResult(result, keyword)
                }
            }

            override fun onCancelSearch(edit: EditText) {
                // Cancelling hides the keyboard and restores the full cached list along with its
                // visibility rules.
                getImeService().hideSoftInputFromWindow(edit.windowToken, 0)
                updateFriendsList(MessengerDataStore.cachedFriendsList)
            }
        })
    }

    /**
     * Sets visibility from the list: an empty list shows the "no friends" tip and hides both the
     * list and the search widget, since there is nothing to search; a non-empty list does the
     * opposite. The adapter gets the list in both cases.
     */
    fun updateFriendsList(list: List<FriendsListItem>) {
        if (list.isEmpty()) {
            // 暂无好友
            binding.portraitInviteListEmptyContainer.setTipsType(1)
            binding.portraitInviteListEmptyContainer.show()
            binding.portraitInviteListRv.gone()
            binding.portraitInviteSearchWidget.gone()
        } else {
            binding.portraitInviteListEmptyContainer.hide()
            binding.portraitInviteListRv.visible()
            binding.portraitInviteSearchWidget.visible()
        }

        inviteListAdapter.setData(list)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here keeps the keyboard callback, which reads the binding, from running
        // after the view is destroyed.
        TapRelationInternal.unregisterKeyboardChangeCallback(keyboardChangeCallback)
    }
}
