/*
 * Stand-in for the leaderboard module (com.taptap.sdk.leaderboard). Scores are kept in the app's
 * preferences per leaderboard and account (any leaderboard id is taken; it is also its name); a
 * higher score is better, an earlier one wins a tie. There is one period, all time ("all"), and no
 * friend list here, so FRIENDS holds only the player's own score. Answers come on the main thread;
 * every call is reported through DefaultTrackEvent. The screens are TapPageActivity pages.
 * Failure codes to the response callbacks: 301 NOT_INITIALIZED, 302 NOT_LOGGED_IN,
 * 303 BLANK_ID, 304 INVALID_PAGE, 305 INVALID_PERIOD.
 * Status codes to TapTapLeaderboardCallback: 0 SHOWN (a screen opened), 301, 303 as above.
 */
package com.taptap.sdk.leaderboard.androidx

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.common.ui.TapPageActivity
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import com.taptap.sdk.leaderboard.data.response.common.Period
import com.taptap.sdk.leaderboard.data.response.common.Score
import com.taptap.sdk.leaderboard.data.response.common.User
import com.taptap.sdk.leaderboard.event.DefaultTrackEvent
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import org.json.JSONObject

object TapTapLeaderboard {
    const val SHOWN = 0
    const val NOT_INITIALIZED = 301
    const val NOT_LOGGED_IN = 302
    const val BLANK_ID = 303
    const val INVALID_PAGE = 304
    const val INVALID_PERIOD = 305

    private const val PAGE_SIZE = 10
    private const val DEFAULT_WINDOW = 5
    private val ALL_TIME = Period("总榜", "all")

    private class Failure(val code: Int, override val message: String) : Exception(message)

    private class Entry(val openId: String, val unionId: String?, val score: Long, val time: Long)

    private val main = Handler(Looper.getMainLooper())
    private var statusCallback: TapTapLeaderboardCallback? = null

    fun registerLeaderboardCallback(callback: TapTapLeaderboardCallback) {
        statusCallback = callback
    }

    /** The pages have no share action, so nothing is shared and the callback is never called. */
    fun setShareCallback(callback: ITapTapLeaderboardShareCallback) {}

    fun openLeaderboard(activity: Activity, leaderboardId: String, collection: String) {
        track("open_leaderboard", "leaderboard_id" to leaderboardId, "collection" to collection)
        screen(leaderboardId) {
            val friends = collection.equals(LeaderboardCollection.FRIENDS.name, ignoreCase = true)
            val lines = ranked(activity, leaderboardId, if (friends) LeaderboardCollection.FRIENDS else LeaderboardCollection.PUBLIC)
                .map { "${it.rankDisplay}. ${it.user?.name}  ${it.scoreDisplay}" }
            TapPageActivity.show(activity, "排行榜 $leaderboardId", lines.ifEmpty { listOf("暂无成绩") })
        }
    }

    fun showTapUserProfile(activity: Activity, openId: String, unionId: String) {
        track("show_user_profile", "open_id" to openId, "union_id" to unionId)
        screen(openId) {
            val scores = store(activity).all.mapNotNull { (id, players) ->
                JSONObject(players as String).optJSONObject(openId)?.let { "$id  ${it.getLong("score")}" }
            }
            TapPageActivity.show(activity, "玩家资料", listOf(openId, unionId) + scores)
        }
    }

    fun submitScores(
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: ITapTapLeaderboardResponseCallback<SubmitScoresResponse>
    ) {
        track("submit_scores", "count" to scores.size.toString())
        answer(callback) { context, account ->
            val items = scores.map { item ->
                if (item.leaderboardId.isBlank()) throw Failure(BLANK_ID, "leaderboard id is blank")
                // Scores are read from and written to this device's preferences only, so no other
                // device sees them; the TapTap leaderboard service keeps scores on its servers.
                val players = JSONObject(store(context).getString(item.leaderboardId, "{}")!!)
                val best = players.optJSONObject(account.openId!!)?.getLong("score")
                val newBest = best == null || item.score > best
                if (newBest) {
                    players.put(account.openId, JSONObject().put("unionId", account.unionId)
                        .put("score", item.score).put("time", System.currentTimeMillis()))
                    store(context).edit().putString(item.leaderboardId, players.toString()).apply()
                }
                SubmitScoresResponse.Item(
                    item.leaderboardId, account.openId, account.unionId, ALL_TIME.periodToken,
                    SubmitScoresResponse.ItemScore(newBest, item.score, item.score.toString())
                )
            }
            SubmitScoresResponse(items)
        }
    }

    fun loadLeaderboardScores(
        leaderboardId: String,
        collection: LeaderboardCollection,
        nextPage: String?,
        periodToken: String?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>
    ) {
        track("load_scores", "leaderboard_id" to leaderboardId, "collection" to collection.name, "next_page" to nextPage)
        answer(callback) { context, account ->
            val scores = ranked(context, leaderboardId, collection, periodToken)
            val from = nextPage?.let { it.toIntOrNull()?.takeIf { from -> from in 0..scores.size } ?: throw Failure(INVALID_PAGE, "bad page $it") } ?: 0
            val to = (from + PAGE_SIZE).coerceAtMost(scores.size)
            LeaderboardScoresResponse(
                leaderboard(leaderboardId, scores, account),
                scores.subList(from, to),
                if (to < scores.size) to.toString() else null
            )
        }
    }

    fun loadCurrentPlayerLeaderboardScore(
        leaderboardId: String,
        collection: LeaderboardCollection,
        periodToken: String?,
        callback: ITapTapLeaderboardResponseCallback<UserScoreResponse>
    ) {
        track("load_current_player_score", "leaderboard_id" to leaderboardId, "collection" to collection.name)
        answer(callback) { context, account ->
            val leaderboard = leaderboard(leaderboardId, ranked(context, leaderboardId, collection, periodToken), account)
            UserScoreResponse(leaderboard.score, leaderboard)
        }
    }

    fun loadPlayerCenteredScores(
        leaderboardId: String,
        collection: LeaderboardCollection,
        periodToken: String?,
        maxCount: Int?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>
    ) {
        track("load_player_centered_scores", "leaderboard_id" to leaderboardId, "max_count" to maxCount?.toString())
        answer(callback) { context, account ->
            val scores = ranked(context, leaderboardId, collection, periodToken)
            val index = scores.indexOfFirst { it.user?.openid == account.openId }
            val count = maxCount ?: DEFAULT_WINDOW
            val window = if (index < 0) emptyList() else {
                val from = (index - count / 2).coerceIn(0, (scores.size - count).coerceAtLeast(0))
                scores.subList(from, (from + count).coerceAtMost(scores.size))
            }
            LeaderboardScoresResponse(leaderboard(leaderboardId, scores, account), window, null)
        }
    }

    private fun <T> answer(callback: ITapTapLeaderboardResponseCallback<T>, block: (Context, TapTapAccount) -> T) {
        val result = runCatching {
            val context = TapTapKit.contextOrNull ?: throw Failure(NOT_INITIALIZED, "TapTapSdk is not initialized")
            val account = TapTapLogin.getCurrentTapAccount()?.takeIf { it.openId != null }
                ?: throw Failure(NOT_LOGGED_IN, "no account is signed in")
            block(context, account)
        }
        main.post {
            result.fold(callback::onSuccess) { error ->
                val failure = error as? Failure ?: throw error
                callback.onFailure(failure.code, failure.message)
            }
        }
    }

    private fun screen(id: String, show: () -> Unit) {
        val (code, message) = when {
            TapTapKit.contextOrNull == null -> NOT_INITIALIZED to "TapTapSdk is not initialized"
            id.isBlank() -> BLANK_ID to "id is blank"
            else -> SHOWN to id
        }
        main.post {
            if (code == SHOWN) show()
            statusCallback?.onLeaderboardResult(code, message)
        }
    }

    /** The leaderboard's scores, best first, ranked from 1. */
    private fun ranked(
        context: Context,
        leaderboardId: String,
        collection: LeaderboardCollection,
        periodToken: String? = null
    ): List<Score> {
        if (leaderboardId.isBlank()) throw Failure(BLANK_ID, "leaderboard id is blank")
        if (periodToken != null && periodToken != ALL_TIME.periodToken) throw Failure(INVALID_PERIOD, "unknown period $periodToken")
        val players = JSONObject(store(context).getString(leaderboardId, "{}")!!)
        val me = TapTapLogin.getCurrentTapAccount()?.openId
        return players.keys().asSequence()
            .filter { collection == LeaderboardCollection.PUBLIC || it == me }
            .map { players.getJSONObject(it).run { Entry(it, optString("unionId").ifEmpty { null }, getLong("score"), getLong("time")) } }
            .sortedWith(compareByDescending<Entry> { it.score }.thenBy { it.time })
            .mapIndexed { index, entry ->
                val rank = index + 1
                Score(rank.toLong(), rank.toString(), entry.score, entry.score.toString(), entry.time,
                    User(null, entry.openId, entry.openId, entry.unionId))
            }
            .toList()
    }

    private fun leaderboard(id: String, scores: List<Score>, account: TapTapAccount) =
        Leaderboard(id, id, listOf(ALL_TIME), ALL_TIME, scores.firstOrNull { it.user?.openid == account.openId })

    private fun store(context: Context) = context.getSharedPreferences("tap_leaderboard", Context.MODE_PRIVATE)

    private fun track(action: String, vararg args: Pair<String, String?>) {
        val event = DefaultTrackEvent.Builder(action).page("leaderboard")
        args.forEach { (key, value) -> event.putArgs(key, value) }
        event.build().submit()
    }
}
