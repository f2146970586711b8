/*
 * Achievement progress as unlocked and total counts. Both decode as 0 when absent.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AchievementInfo(
    @SerialName("unlocked_count")
    val unlockedCount: Int = 0,
    @SerialName("total_count")
    val totalCount: Int = 0,
)
