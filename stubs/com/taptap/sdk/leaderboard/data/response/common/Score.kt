/* Stand-in for the leaderboard module's ranked score and its player (com.taptap.sdk.leaderboard). */
package com.taptap.sdk.leaderboard.data.response.common

data class Score(
    val rank: Long,
    val rankDisplay: String?,
    val score: Long,
    val scoreDisplay: String?,
    val scoreSubmittedTime: Long,
    val user: User?
)

data class User(val avatar: String?, val name: String?, val openid: String?, val unionid: String?)
