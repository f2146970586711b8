/*
 * Profile model decoded from JSON, grouping achievement, spent tips, user and friendship data
 * under their own keys.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a payload that lacks any key still decodes.
 */
@Serializable
internal data class UserProfile(
    @SerialName("achievement")
    val achievement: AchievementInfo = AchievementInfo(),
    @SerialName("spent_tips")
    val spentTips: String = "",
    @SerialName("user")
    val user: SdkUserInfo = SdkUserInfo(),
    @SerialName("friendship")
    val friendship: FriendsFollowItem = FriendsFollowItem()
)
