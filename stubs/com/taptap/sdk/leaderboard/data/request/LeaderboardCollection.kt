/* Stand-in for the leaderboard module's collection choice (com.taptap.sdk.leaderboard). */
package com.taptap.sdk.leaderboard.data.request

enum class LeaderboardCollection { PUBLIC, FRIENDS }
