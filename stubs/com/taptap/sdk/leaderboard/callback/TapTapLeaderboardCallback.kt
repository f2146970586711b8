/* Stand-in for the leaderboard module's status callback (com.taptap.sdk.leaderboard); codes in TapTapLeaderboard. */
package com.taptap.sdk.leaderboard.callback

interface TapTapLeaderboardCallback {
    fun onLeaderboardResult(code: Int, message: String)
}
