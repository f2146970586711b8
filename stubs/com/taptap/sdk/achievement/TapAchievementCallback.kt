/* Stand-in for the achievement module's callback (com.taptap.sdk.achievement); codes in TapTapAchievement. */
package com.taptap.sdk.achievement

interface TapAchievementCallback {
    fun onAchievementSuccess(code: Int, result: TapTapAchievementResult?)

    fun onAchievementFailure(achievementId: String, errorCode: Int, errorMessage: String)
}
