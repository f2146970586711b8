/* Stand-in for the leaderboard module's per-request callback (com.taptap.sdk.leaderboard); codes in TapTapLeaderboard. */
package com.taptap.sdk.leaderboard.callback

interface ITapTapLeaderboardResponseCallback<T> {
    fun onSuccess(data: T)

    fun onFailure(code: Int, message: String)
}
