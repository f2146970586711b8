/*
 * Holds one realtime follow event decoded with kotlinx.serialization and typed as a Message, so it
 * can go wherever a Message is expected.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing a key still decodes, giving "" for strings,
 * -1 for followStatus and false for userSettingEnabled.
 */
@Serializable
internal data class RealtimeFollowMessage(
    @SerialName(KEY_FOLLOW_SOURCE)
    val followSource: String = "",
    @SerialName(KEY_FOLLOWER_ID)
    val followerId: String = "",
    @SerialName(KEY_FOLLOWER_NAME)
    val followerName: String = "",
    @SerialName(KEY_FOLLOWER_AVATAR)
    val followerAvatar: String = "",
    @SerialName(KEY_CLIENT_ID)
    val clientId: String = "",
    @SerialName(KEY_FOLLOWER_MEDIUM_AVATAR)
    val followerMediumAvatar: String = "",
    @SerialName(KEY_FOLLOW_STATUS)
    val followStatus: Int = -1,
    @SerialName(KEY_USER_SETTING_ENABLED)
    val userSettingEnabled: Boolean = false
) : Message

/**
 * These compile-time constants supply the snake_case JSON keys used by the SerialName annotations
 * above.
 */
private const val KEY_FOLLOW_SOURCE = "follow_source"
private const val KEY_FOLLOWER_ID = "follower_id"
private const val KEY_FOLLOWER_NAME = "follower_name"
private const val KEY_FOLLOWER_AVATAR = "follower_avatar"
private const val KEY_CLIENT_ID = "client_id"
private const val KEY_FOLLOWER_MEDIUM_AVATAR = "follower_medium_avatar"
private const val KEY_FOLLOW_STATUS = "follow_status"
private const val KEY_USER_SETTING_ENABLED = "user_setting_enabled"
