/*
 * Stand-in for the achievement module (com.taptap.sdk.achievement). The game's achievements are
 * the app's string array "tap_achievements" ("id|name|steps"); progress is kept per signed-in
 * account as AchievementLocalData in the app's preferences. unlock completes an achievement,
 * increment adds steps (capped at the total); each reports on the main thread through the
 * registered callback, and a first unlock shows a toast while the toast flag is on.
 * Types: 0 TYPE_NORMAL (1 step), 1 TYPE_INCREMENTAL. Success codes: 0 PROGRESS, 1 UNLOCKED.
 * Failure codes: 101 NOT_INITIALIZED, 102 NOT_LOGGED_IN, 103 BLANK_ID, 104 UNKNOWN_ID, 105 INVALID_STEPS.
 */
package com.taptap.sdk.achievement

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.taptap.sdk.achievement.internal.AchievementLocalData
import com.taptap.sdk.common.ui.TapPageActivity
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.TapTapLogin

object TapTapAchievement {
    const val TYPE_NORMAL = 0
    const val TYPE_INCREMENTAL = 1
    const val PROGRESS = 0
    const val UNLOCKED = 1
    const val NOT_INITIALIZED = 101
    const val NOT_LOGGED_IN = 102
    const val BLANK_ID = 103
    const val UNKNOWN_ID = 104
    const val INVALID_STEPS = 105

    private class Definition(val id: String, val name: String, val totalSteps: Int) {
        val type get() = if (totalSteps > 1) TYPE_INCREMENTAL else TYPE_NORMAL
    }

    private val main = Handler(Looper.getMainLooper())
    private val sessionId = generateSessionId()
    private var callback: TapAchievementCallback? = null
    private var toastEnable = true

    fun registerCallback(callback: TapAchievementCallback) {
        this.callback = callback
    }

    fun setToastEnable(enable: Boolean) {
        toastEnable = enable
    }

    fun unlock(achievementId: String) = progress(achievementId, null)

    fun increment(achievementId: String, steps: Int) {
        if (steps <= 0) return fail(achievementId, INVALID_STEPS, "steps must be positive: $steps")
        progress(achievementId, steps)
    }

    fun showAchievements() {
        val context = TapTapKit.contextOrNull ?: return TapLogger.loge(TAG, "TapTapSdk is not initialized")
        val openId = TapTapLogin.getCurrentTapAccount()?.openId
        val lines = catalogue(context).values.map { definition ->
            val steps = openId?.let { kept(context, it, definition.id) } ?: 0
            val state = if (steps >= definition.totalSteps) "已解锁" else "未解锁"
            "${definition.name}  $steps/${definition.totalSteps}  $state"
        }
        TapPageActivity.show(context, "成就", if (openId == null) listOf("未登录") + lines else lines)
    }

    private fun progress(achievementId: String, steps: Int?) {
        if (achievementId.isBlank()) return fail(achievementId, BLANK_ID, "achievement id is blank")
        val context = TapTapKit.contextOrNull ?: return fail(achievementId, NOT_INITIALIZED, "TapTapSdk is not initialized")
        val openId = TapTapLogin.getCurrentTapAccount()?.openId
            ?: return fail(achievementId, NOT_LOGGED_IN, "no account is signed in")
        val definition = catalogue(context)[achievementId]
            ?: return fail(achievementId, UNKNOWN_ID, "unknown achievement $achievementId")
        val before = kept(context, openId, achievementId)
        val current = (before + (steps ?: definition.totalSteps)).coerceAtMost(definition.totalSteps)
        val data = AchievementLocalData(achievementId, definition.type, current, System.currentTimeMillis(), sessionId)
        store(context, openId).edit()
            .putString(achievementId, TapJson.json.encodeToString(AchievementLocalData.serializer(), data)).apply()
        val code = if (current >= definition.totalSteps) UNLOCKED else PROGRESS
        val result = TapTapAchievementResult(achievementId, definition.name, definition.type, current)
        main.post {
            if (code == UNLOCKED && before < definition.totalSteps && toastEnable) {
                Toast.makeText(context, "成就解锁：${definition.name}", Toast.LENGTH_SHORT).show()
            }
            callback?.onAchievementSuccess(code, result)
        }
    }

    private fun fail(achievementId: String, code: Int, message: String) {
        TapLogger.logw(TAG, message)
        main.post { callback?.onAchievementFailure(achievementId, code, message) }
    }

    private fun catalogue(context: Context): Map<String, Definition> {
        val array = context.resources.getIdentifier("tap_achievements", "array", context.packageName)
        if (array == 0) return emptyMap()
        return context.resources.getStringArray(array).map { it.split('|') }
            .associate { (id, name, steps) -> id to Definition(id, name, steps.toInt()) }
    }

    private fun store(context: Context, openId: String) =
        context.getSharedPreferences("tap_achievement_$openId", Context.MODE_PRIVATE)

    private fun kept(context: Context, openId: String, achievementId: String): Int =
        store(context, openId).getString(achievementId, null)
            ?.let { TapJson.json.decodeFromString(AchievementLocalData.serializer(), it).steps.coerceAtLeast(0) } ?: 0

    private const val TAG = "TapAchievement"
}
