/* Stand-in for the leaderboard module's current-player answer (com.taptap.sdk.leaderboard). */
package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import com.taptap.sdk.leaderboard.data.response.common.Score

data class UserScoreResponse(val currentUserScore: Score?, val leaderboard: Leaderboard?)
