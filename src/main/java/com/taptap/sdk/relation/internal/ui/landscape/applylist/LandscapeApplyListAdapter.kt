/*
 * Shows apply items with an avatar, a name and a follow button whose label and background follow
 * each item's isFollowing flag. A tap only hands the item to followActionCallback, choosing
 * unfollow or follow from the current flag. The row changes later, when onFollowResult or
 * onUnfollowResult sets the flag by user id and redraws. Exposure of the follow button is reported
 * only for items not yet followed.
 */
package com.taptap.sdk.relation.internal.ui.landscape.applylist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.FriendsFollowActionCallback
import com.taptap.sdk.relation.internal.base.BaseAdapter
import com.taptap.sdk.relation.internal.model.FriendsApplyListItem
import com.taptap.sdk.relation.internal.track.FriendsApplyFollowBtnExposeEvent

/**
 * New fans. The button follows a fan back, or unfollows one already followed; the row changes
 * when the view model reports the result for that user.
 */
internal class LandscapeApplyListAdapter(private val fragment: LandscapeApplyListFragment) :
    BaseAdapter<FriendsApplyListItem, LandscapeApplyListAdapter.ApplyVH>(fragment) {

    /**
     * Set by the owner; while it is null, taps on the button do nothing.
     */
    var followActionCallback: FriendsFollowActionCallback? = null

    class ApplyVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.apply_item_avatar)
        val name: TextView = itemView.findViewById(R.id.apply_item_name)
        val follow: TextView = itemView.findViewById(R.id.apply_item_follow)
    }

    fun appendData(list: List<FriendsApplyListItem>) {
        // New rows go after the existing ones; with 20 rows and a page of 10, positions 20 to 29
        // are announced as inserted.
        val start = dataSet.size
        dataSet.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun onFollowResult(sdkUserId: String) = setFollowing(sdkUserId, true)

    fun onUnfollowResult(sdkUserId: String) = setFollowing(sdkUserId, false)

    private fun setFollowing(sdkUserId: String, following: Boolean) {
        // Every row with a matching user id is updated, not just the first; an unknown id changes
        // nothing.
        dataSet.forEachIndexed { index, item ->
            if (item.info.sdkUserId == sdkUserId) {
                item.isFollowing = following
                notifyItemChanged(index)
            }
        }
    }

    override fun trackItemExposure(position: Int, item: FriendsApplyListItem) {
        if (!item.isFollowing) {
            FriendsApplyFollowBtnExposeEvent.Builder()
                .action("view")
                .page(fragment.trackPage)
                .objectType("follow_btn")
                .putArgs("user_id", item.info.sdkUserId)
                .build()
                .submit()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ApplyVH(
        LayoutInflater.from(parent.context).inflate(R.layout.item_landscape_apply_list, parent, false)
    )

    override fun onBindViewHolder(holder: ApplyVH, position: Int) {
        val item = dataSet[position]
        // An empty avatar url becomes null, so Glide gets no model and shows the placeholder.
        Glide.with(holder.avatar).load(item.info.avatar.ifEmpty { null })
            .placeholder(R.drawable.relation_screens_avatar_placeholder).circleCrop().into(holder.avatar)
        holder.name.text = item.info.alias.ifEmpty { item.info.name }
        holder.follow.setText(if (item.isFollowing) R.string.relation_screens_followed else R.string.relation_screens_follow)
        holder.follow.setBackgroundResource(
            if (item.isFollowing) R.drawable.relation_screens_button_done_bg else R.drawable.relation_screens_button_bg
        )
        holder.follow.setOnClickListener {
            // The flag is read at tap time and stays unchanged until a result arrives, so a second
            // tap before then sends the same request again.
            if (item.isFollowing) followActionCallback?.onUnfollowUser(item) else followActionCallback?.onFollowUser(item)
        }
    }
}
