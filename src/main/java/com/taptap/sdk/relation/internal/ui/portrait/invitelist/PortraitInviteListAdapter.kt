/*
 * Shows a checkable friend list and holds the selection by sdkUserId apart from the rows on
 * screen, so replacing the rows with new data or search results keeps what was picked. Each tap
 * flips one id in the selection, rebinds every row, then tells the OnSelectedListener. It passes
 * whether the selection is now empty and whether a keyword search was active. Selections removed
 * from outside come in through unselectFriend.
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.extensions.getName
import com.taptap.sdk.relation.internal.model.FriendsListItem

/**
 * Friends to invite; a tap selects or unselects one. The selection is kept by friend id across
 * new data and search results.
 */
internal class PortraitInviteListAdapter : RecyclerView.Adapter<PortraitInviteListAdapter.InviteVH>() {

    private val friends = ArrayList<FriendsListItem>()
    /**
     * Insertion order is kept, so selectedList lists friends in the order they were picked.
     */
    private val selected = LinkedHashMap<String, FriendsListItem>()
    private var listener: OnSelectedListener? = null
    private var searching = false

    val selectedList: List<FriendsListItem>
        get() = selected.values.toList()

    class InviteVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.invite_item_avatar)
        val name: TextView = itemView.findViewById(R.id.invite_item_name)
        val check: ImageView = itemView.findViewById(R.id.invite_item_check)
    }

    fun setOnSelectedChangeListener(listener: OnSelectedListener) {
        this.listener = listener
    }

    fun setData(list: List<FriendsListItem>) {
        searching = false
        replace(list)
    }

    fun setSearchResult(list: List<FriendsListItem>, keyword: String) {
        // An empty keyword counts as not searching, so once the field is cleared, later taps are
        // reported with fromSearch false.
        searching = keyword.isNotEmpty()
        replace(list)
    }

    fun unselectFriend(friend: FriendsListItem) {
        selected.remove(friend.user.sdkUserId)
        notifyDataSetChanged()
    }

    private fun replace(list: List<FriendsListItem>) {
        friends.clear()
        friends.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = friends.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = InviteVH(
        LayoutInflater.from(parent.context).inflate(R.layout.item_portrait_invite_list, parent, false)
    )

    override fun onBindViewHolder(holder: InviteVH, position: Int) {
        val friend = friends[position]
        val id = friend.user.sdkUserId
        Glide.with(holder.avatar).load(friend.user.avatar.ifEmpty { null })
            .placeholder(R.drawable.relation_screens_avatar_placeholder).circleCrop().into(holder.avatar)
        holder.name.text = friend.getName()
        holder.check.setImageResource(
            if (id in selected) R.drawable.relation_screens_checked else R.drawable.relation_screens_unchecked
        )
        holder.itemView.setOnClickListener {
            // Read when the row is tapped, so the flag matches the rows the user was looking at.
            val fromSearch = searching
            // The selection changes and the rows rebind before the listener runs, so the listener
            // sees the new state. isEmpty is only computed on removal; after an add, the map
            // always holds at least one friend.
            if (selected.remove(id) != null) {
                notifyDataSetChanged()
                listener?.onUnselected(friend, selected.isEmpty(), fromSearch)
            } else {
                selected[id] = friend
                notifyDataSetChanged()
                listener?.onSelected(friend, false, fromSearch)
            }
        }
    }
}
