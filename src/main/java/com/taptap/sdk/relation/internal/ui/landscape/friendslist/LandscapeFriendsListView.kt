/*
 * Keeps its own copy of the friends and the selected friend's user id, and rebinds all rows
 * whenever either changes. updateFriendsList replaces the copy and keeps the current selection if
 * that user is still present. Otherwise it selects the anchor friend or the first friend and tells
 * the selected listener. Row taps select a different friend through the same path, while the
 * apply-list icon and the notification switch only forward to the action callback.
 */
package com.taptap.sdk.relation.internal.ui.landscape.friendslist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.FriendsListActionCallback
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.getName
import com.taptap.sdk.relation.internal.model.FriendsListItem

/**
 * The landscape messenger's friends column: the apply-list entry, the banner-notice switch and the
 * friends. One friend is always selected while the list has any: first the anchor friend the
 * messenger was opened for, else the first one.
 */
internal class LandscapeFriendsListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : LinearLayout(context, attributeSet) {
    private val friends = ArrayList<FriendsListItem>()
    /**
     * Empty until the first selection; it is compared with each row's user id to mark the selected
     * row.
     */
    private var selectedId = ""
    /**
     * Both are optional; until they are set, selection is only reflected in the rows and actions
     * go nowhere.
     */
    private var selectedListener: FriendsItemSelectedListener? = null
    private var actionCallback: FriendsListActionCallback? = null
    private val adapter = FriendsAdapter()

    init {
        orientation = VERTICAL
        inflate(context, R.layout.relation_msg_view_landscape_friends_list, this)
        findViewById<View>(R.id.landscape_friends_apply_list_icon).setOnClickListener {
            actionCallback?.onApplyListClick()
        }
        val notificationSwitch = findViewById<CompoundButton>(R.id.landscape_friends_notification_switch)
        // The switch is set from the stored setting before its listener is attached, so this
        // initial value does not reach the callback.
        notificationSwitch.isChecked = TapRelationInternal.isNotificationEnable
        notificationSwitch.setOnCheckedChangeListener { _, checked ->
            actionCallback?.onNotificationCheckChanged(checked)
        }
        val list = findViewById<RecyclerView>(R.id.landscape_friends_list_rv)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }

    fun setFriendItemSelectedListener(listener: FriendsItemSelectedListener) {
        selectedListener = listener
    }

    fun setActionCallback(callback: FriendsListActionCallback) {
        actionCallback = callback
    }

    fun updateFriendsList(list: List<FriendsListItem>) {
        friends.clear()
        friends.addAll(list)
        adapter.notifyDataSetChanged()
        // Example: the old selection B is missing from the new list [A, C] and the anchor id is C,
        // so C is selected; with no anchor match A is selected. An empty list leaves selectedId
        // empty and does not call the listener.
        if (friends.none { it.user.sdkUserId == selectedId }) {
            val first = friends.firstOrNull { it.user.sdkUserId == TapRelationInternal.anchorFriendId }
                ?: friends.firstOrNull()
            selectedId = ""
            first?.let { select(it) }
        }
    }

    private fun select(item: FriendsListItem) {
        selectedId = item.user.sdkUserId
        // Both the old and the new selected rows change their highlight and unread badge, so the
        // whole list is rebound.
        adapter.notifyDataSetChanged()
        selectedListener?.onFriendsSelected(item)
    }

    private inner class FriendsAdapter : RecyclerView.Adapter<FriendVH>() {
        override fun getItemCount() = friends.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FriendVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.relation_msg_item_landscape_friend, parent, false)
        )

        override fun onBindViewHolder(holder: FriendVH, position: Int) {
            val item = friends[position]
            // The unread check below reads isSelected, so it must be set first.
            holder.itemView.isSelected = item.user.sdkUserId == selectedId
            holder.name.text = item.getName()
            Glide.with(holder.avatar).load(item.user.avatar.ifEmpty { null })
                .placeholder(R.drawable.relation_msg_image_placeholder).circleCrop().into(holder.avatar)
            val unread = item.messageInboxInfo.unreadCount
            // The selected friend's messages are on screen, so they count as read.
            if (unread > 0 && !holder.itemView.isSelected) {
                holder.unread.visible()
                // Counts above 99 are capped, so 150 shows as 99+.
                holder.unread.text = if (unread > 99) "99+" else unread.toString()
            } else {
                holder.unread.gone()
            }
            if (item.messageInboxInfo.isMute) holder.mute.visible() else holder.mute.gone()
            holder.itemView.setOnClickListener {
                // Tapping the friend already selected does nothing, so the listener is not called
                // again for it.
                if (item.user.sdkUserId != selectedId) select(item)
            }
        }
    }

    private class FriendVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.landscape_friend_avatar)
        val name: TextView = itemView.findViewById(R.id.landscape_friend_name)
        val unread: TextView = itemView.findViewById(R.id.landscape_friend_unread)
        val mute: View = itemView.findViewById(R.id.landscape_friend_mute)
    }
}
