/*
 * Holds the friends an invite will be sent to, shown as a row of avatars and keyed by sdkUserId so
 * the same friend is never added twice. Adds and removes notify single positions. Tapping an
 * avatar removes that friend and reports it to the OnSelectedListener. It passes isEmpty true once
 * the last friend is gone, and fromSearch is always false.
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.model.FriendsListItem

/** The friends the invite goes to, as avatars; a tap takes one out. */
internal class PortraitSendFriendAdapter : RecyclerView.Adapter<PortraitSendFriendAdapter.SendVH>() {

    private val friends = ArrayList<FriendsListItem>()
    private var listener: OnSelectedListener? = null

    class SendVH(val avatar: ImageView) : RecyclerView.ViewHolder(avatar)

    fun addData(friend: FriendsListItem) {
        /**
         * A friend already present by id is ignored, so repeated selection events add nothing.
         */
        if (friends.any { it.user.sdkUserId == friend.user.sdkUserId }) return
        friends.add(friend)
        notifyItemInserted(friends.size - 1)
    }

    fun removeData(friend: FriendsListItem) {
        val index = friends.indexOfFirst { it.user.sdkUserId == friend.user.sdkUserId }
        if (index < 0) return
        friends.removeAt(index)
        notifyItemRemoved(index)
    }

    fun setSelectedListener(listener: OnSelectedListener) {
        this.listener = listener
    }

    override fun getItemCount() = friends.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SendVH(
        LayoutInflater.from(parent.context).inflate(R.layout.item_portrait_send_friend, parent, false) as ImageView
    )

    override fun onBindViewHolder(holder: SendVH, position: Int) {
        val friend = friends[position]
        Glide.with(holder.avatar).load(friend.user.avatar.ifEmpty { null })
            .placeholder(R.drawable.relation_screens_avatar_placeholder).circleCrop().into(holder.avatar)
        holder.avatar.contentDescription = friend.user.name
        holder.avatar.setOnClickListener {
            // Removal looks the friend up by id instead of using the bound position, which shifts
            // as other avatars are removed.
            removeData(friend)
            listener?.onUnselected(friend, friends.isEmpty(), false)
        }
    }
}
