/* Stand-in for the leaderboard module's score submission (com.taptap.sdk.leaderboard). */
package com.taptap.sdk.leaderboard.data.request

data class SubmitScoresRequest(val scores: List<ScoreItem>) {
    data class ScoreItem(val leaderboardId: String, val score: Long)
}
