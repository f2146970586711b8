/*
 * Binds friends into rows that show an avatar, a name with the search keyword colored, a status
 * label, an unread badge and an invite button, and passes row taps and invite taps to an
 * OnFriendsInteractCallback. Plain data and search results both go into the same base list, and
 * only the keyword field tells them apart when names are drawn. Invited friends are remembered by
 * sdkUserId in a set that only grows, so a friend stays marked as invited across new data and
 * searches. Mute changes arrive one friend at a time and refresh only that friend's row.
 */
package com.taptap.sdk.relation.internal.ui.portrait.friendslist

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.base.BaseAdapter
import com.taptap.sdk.relation.internal.extensions.getName
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage

/**
 * Friends with their status and unread count. A row opens the chat; its button invites the friend
 * to this game (once per list).
 */
internal class PortraitFriendsListAdapter(private val fragment: PortraitFriendsListFragment) :
    BaseAdapter<FriendsListItem, PortraitFriendsListAdapter.FriendVH>(fragment) {

    private var interactCallback: OnFriendsInteractCallback? = null
    private var keyword = ""
    /**
     * Filled on each invite tap. Nothing here removes ids, so a friend keeps the invited look for
     * as long as this adapter lives.
     */
    private val invitedIds = mutableSetOf<String>()

    class FriendVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.friend_item_avatar)
        val name: TextView = itemView.findViewById(R.id.friend_item_name)
        val status: TextView = itemView.findViewById(R.id.friend_item_status)
        val unread: TextView = itemView.findViewById(R.id.friend_item_unread)
        val inviteContainer: ViewGroup = itemView.findViewById(R.id.friend_item_invite_container)
        val invite: TextView = itemView.findViewById(R.id.friend_item_invite)
    }

    override fun setData(list: List<FriendsListItem>) {
        // Cleared so that names in the plain list are drawn without highlight.
        keyword = ""
        super.setData(list)
    }

    /** Search results, with the keyword marked in each name. */
    fun setSearchData(list: List<FriendsListItem>, keyword: String) {
        this.keyword = keyword
        super.setData(list)
    }

    fun setInteractCallback(callback: OnFriendsInteractCallback) {
        interactCallback = callback
    }

    /** Unread counts and last messages have changed in the items. */
    fun updateFriendConversations() {
        notifyDataSetChanged()
    }

    fun setMutedFriendId(message: RealtimeMuteMessage) {
        // Finds the first row whose sdkUserId equals the message's sender. A mute for a friend who
        // is not in the list is ignored.
        val index = dataSet.indexOfFirst { it.user.sdkUserId == message.senderId }
        if (index < 0) return
        // Changes the item in place, so the unread badge is hidden or shown again when the row is
        // rebound.
        dataSet[index].messageInboxInfo.isMute = message.isMute
        notifyItemChanged(index)
    }

    override fun trackItemExposure(position: Int, item: FriendsListItem) {
        RelationTracker.view(fragment.trackPage, "user", mapOf("user_id" to item.user.sdkUserId))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FriendVH(
        LayoutInflater.from(parent.context).inflate(R.layout.item_portrait_friends_list, parent, false)
    )

    override fun onBindViewHolder(holder: FriendVH, position: Int) {
        val friend = dataSet[position]
        // An empty avatar URL becomes null, so Glide loads nothing and the placeholder stays.
        Glide.with(holder.avatar).load(friend.user.avatar.ifEmpty { null })
            .placeholder(R.drawable.relation_screens_avatar_placeholder).circleCrop().into(holder.avatar)
        holder.name.text = highlight(holder.name, friend.getName())
        val label = friend.activityStatus.label.text
        if (label.isEmpty()) gone(holder.status) else {
            visible(holder.status)
            holder.status.text = label
        }
        val unread = friend.messageInboxInfo.unreadCount
        // Muted friends never show a badge. For example, 0 hides it, 7 shows "7" and 150 shows
        // "99+".
        if (unread < 1 || friend.messageInboxInfo.isMute) gone(holder.unread) else {
            visible(holder.unread)
            holder.unread.text = if (unread > 99) "99+" else unread.toString()
        }
        // The button's text, background and enabled state all follow the set. A tap adds the id
        // before the callback runs, and the row shows the invited look the next time it is bound.
        val invited = friend.user.sdkUserId in invitedIds
        holder.invite.setText(if (invited) R.string.relation_screens_invited else R.string.relation_screens_invite)
        holder.invite.setBackgroundResource(
            if (invited) R.drawable.relation_screens_button_done_bg else R.drawable.relation_screens_button_bg
        )
        holder.invite.isEnabled = !invited
        holder.invite.setOnClickListener {
            // The position is read at tap time because the row may have moved since it was bound.
            // A row that is being removed gives NO_POSITION, and the tap is dropped.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            invitedIds.add(friend.user.sdkUserId)
            interactCallback?.onInvite(friend, index, holder.inviteContainer)
        }
        holder.itemView.setOnClickListener { interactCallback?.onChatting(friend) }
    }

    private fun highlight(view: TextView, name: String): CharSequence {
        // Only the first case-insensitive match is colored. For example, keyword "ab" in "xAbc"
        // gives start 1 and colors characters 1 up to 3, exclusive. An empty keyword or no match
        // returns the name unchanged.
        val start = if (keyword.isEmpty()) -1 else name.indexOf(keyword, ignoreCase = true)
        if (start < 0) return name
        return SpannableString(name).apply {
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.relation_screens_accent)),
                start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
}
