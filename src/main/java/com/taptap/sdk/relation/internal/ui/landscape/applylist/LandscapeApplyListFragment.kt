/*
 * Shows a friend-request list in landscape, loading pages by a text cursor and letting each row
 * follow or unfollow its user. Fetches and follow actions go to the shared activity view model.
 * Results come back two ways: requestCallback only updates the cursor and the load-more state,
 * while rows and follow outcomes arrive through view-model flows that registerObservers forwards
 * to the adapter. A stored integer flag decides whether the tips banner appears.
 */
package com.taptap.sdk.relation.internal.ui.landscape.applylist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.utils.KVUtil
import com.taptap.sdk.relation.databinding.FragmentLandscapeApplyListBinding
import com.taptap.sdk.relation.internal.FriendsFollowActionCallback
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.model.FriendsApplyList
import com.taptap.sdk.relation.internal.model.FriendsApplyListItem
import com.taptap.sdk.ui.arch.viewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class LandscapeApplyListFragment : BaseMessengerFragment() {
    companion object {
        fun newInstance() = LandscapeApplyListFragment()
    }

    private val binding: FragmentLandscapeApplyListBinding by viewBinding()

    /**
     * Rows reach this adapter only through the flows collected in registerObservers, never from
     * requestCallback.
     */
    internal val applyListAdapter = LandscapeApplyListAdapter(this)

    /**
     * The cursor of the next page, from the first fetch and each load-more result.
     */
    private var nextPage: String = ""

    /**
     * One callback serves the first fetch and every load-more, so both update the same cursor.
     */
    private val requestCallback = object : TapTapCallback<FriendsApplyList> {
        override fun onSuccess(result: FriendsApplyList) {
            nextPage = result.nextPage
            // An empty cursor ends paging: for nextPage "" this calls finishLoadMore(false), and
            // otherwise finishLoadMore(true).
            binding.landscapeApplyListRv.finishLoadMore(result.nextPage.isNotEmpty())
        }

        override fun onFail(exception: TapTapException) {
            // Load-more stays enabled and nextPage is left as it was, so the next load-more asks
            // for the same page again.
            binding.landscapeApplyListRv.finishLoadMore(true)
        }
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
        binding.landscapeApplyListClose.setOnClickListener {
            activity?.finish()
        }
        // The first fetch passes no cursor, and its rows arrive through the friendsApplyList flow.
        activityViewModel.fetchApplyList(callback = requestCallback)
        binding.landscapeApplyListRv.layoutManager = LinearLayoutManager(context)
        binding.landscapeApplyListRv.adapter = applyListAdapter
        // Row taps pass the user's sdkUserId and this page's trackPage to the view model, and the
        // outcomes come back through followResult and unfollowResult.
        applyListAdapter.followActionCallback = object : FriendsFollowActionCallback {
            override fun onFollowUser(user: FriendsApplyListItem) {
                activityViewModel.followUser(user.info.sdkUserId, trackPage)
            }

            override fun onUnfollowUser(user: FriendsApplyListItem) {
                activityViewModel.unfollowUser(user.info.sdkUserId, trackPage)
            }
        }
        // The tips banner is shown only until the user confirms it once
        if (KVUtil.getInt("KEY_APPLY_TIPS_SHOWN", 0) > 0) {
            binding.landscapeApplyListTipsContainer.gone()
        } else {
            binding.landscapeApplyListTipsContainer.visible()
            binding.landscapeApplyListTipsConfirm.setOnClickListener {
                // Any value above 0 hides the banner whenever the view is created later.
                KVUtil.putInt("KEY_APPLY_TIPS_SHOWN", 1)
                binding.landscapeApplyListTipsContainer.gone()
            }
        }
        binding.landscapeApplyListRv.setActionEnable(true)
        binding.landscapeApplyListRv.setOnLoadMore {
            // Passes the cursor saved by the last successful fetch; its rows arrive through
            // appendFriendsApplyList.
            activityViewModel.fetchApplyList(nextPage, requestCallback)
        }
    }

    override val trackPage = "friend_list"

    /**
     * friendsApplyList replaces the adapter's rows and appendFriendsApplyList adds to them. With
     * collectLatest, handling of a value is cancelled if a newer value arrives first.
     */
    override fun registerObservers() {
        lifecycleScope.launch {
            activityViewModel.friendsApplyList.collectLatest {
                applyListAdapter.setData(it)
            }
        }
        lifecycleScope.launch {
            activityViewModel.followResult.collectLatest {
                applyListAdapter.onFollowResult(it)
            }
        }
        lifecycleScope.launch {
            activityViewModel.unfollowResult.collectLatest {
                applyListAdapter.onUnfollowResult(it)
            }
        }
        lifecycleScope.launch {
            activityViewModel.appendFriendsApplyList.collectLatest {
                applyListAdapter.appendData(it)
            }
        }
    }
}
