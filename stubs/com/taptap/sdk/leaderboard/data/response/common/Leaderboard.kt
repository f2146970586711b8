/* Stand-in for the leaderboard module's leaderboard and period (com.taptap.sdk.leaderboard). */
package com.taptap.sdk.leaderboard.data.response.common

data class Leaderboard(
    val id: String?,
    val name: String?,
    val availablePeriods: List<Period>,
    val period: Period?,
    val score: Score?
)

data class Period(val display: String?, val periodToken: String?)
