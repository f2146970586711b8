/* Stand-in for the leaderboard module's page of scores (com.taptap.sdk.leaderboard). */
package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import com.taptap.sdk.leaderboard.data.response.common.Score

data class LeaderboardScoresResponse(val leaderboard: Leaderboard?, val scores: List<Score>, val nextPage: String?)
