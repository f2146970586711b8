/* Stand-in for the leaderboard module's share callback (com.taptap.sdk.leaderboard). */
package com.taptap.sdk.leaderboard.callback

interface ITapTapLeaderboardShareCallback {
    fun onShareSuccess(localPath: String)

    fun onShareFailed(error: Throwable)
}
