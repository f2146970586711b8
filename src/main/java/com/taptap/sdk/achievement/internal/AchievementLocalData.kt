package com.taptap.sdk.achievement.internal

import kotlinx.serialization.Serializable

/**
 * 成就本地数据存储数据类
 */
@Serializable
internal data class AchievementLocalData(
  val achievementId: String = "",
  val achievementType: Int = -1,
  val steps: Int = -1,
  val timestamp: Long = 0L,
  val sessionId: String = ""
)
