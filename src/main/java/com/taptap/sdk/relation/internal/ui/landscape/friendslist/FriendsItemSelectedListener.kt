/*
 * Receives the friend chosen in the landscape friends column.
 */
package com.taptap.sdk.relation.internal.ui.landscape.friendslist

import com.taptap.sdk.relation.internal.model.FriendsListItem

internal interface FriendsItemSelectedListener {
    fun onFriendsSelected(item: FriendsListItem)
}
