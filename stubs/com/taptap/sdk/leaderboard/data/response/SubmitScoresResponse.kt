/* Stand-in for the leaderboard module's submission answer (com.taptap.sdk.leaderboard). */
package com.taptap.sdk.leaderboard.data.response

data class SubmitScoresResponse(val items: List<Item>) {
    data class Item(
        val leaderboardId: String,
        val openId: String?,
        val unionId: String?,
        val periodToken: String?,
        val score: ItemScore?
    )

    data class ItemScore(val newBest: Boolean?, val rawScore: Long?, val scoreDisplay: String?)
}
