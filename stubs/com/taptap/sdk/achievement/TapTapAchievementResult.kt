/* Stand-in for the achievement module's result (com.taptap.sdk.achievement); types in TapTapAchievement. */
package com.taptap.sdk.achievement

data class TapTapAchievementResult(
    val achievementId: String,
    val achievementName: String,
    val achievementType: Int,
    val currentSteps: Int
)
