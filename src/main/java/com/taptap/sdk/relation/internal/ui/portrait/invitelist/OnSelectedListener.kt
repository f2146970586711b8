package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import com.taptap.sdk.relation.internal.model.FriendsListItem

/** isEmpty: no friend is selected any more; fromSearch: the change came from search results. */
internal interface OnSelectedListener {
    fun onSelected(friend: FriendsListItem, isEmpty: Boolean, fromSearch: Boolean) {}

    fun onUnselected(friend: FriendsListItem, isEmpty: Boolean, fromSearch: Boolean)
}
