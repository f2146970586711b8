/*
 * Callbacks from a friend row: an invite tap with its friend, position and container, or a chat
 * tap.
 */
package com.taptap.sdk.relation.internal.ui.portrait.friendslist

import android.view.ViewGroup
import com.taptap.sdk.relation.internal.model.FriendsListItem

internal interface OnFriendsInteractCallback {
    fun onInvite(friend: FriendsListItem, position: Int, inviteContainer: ViewGroup)

    fun onChatting(friend: FriendsListItem)
}
