/*
 * Tests that call the GodotTapTapSDK plugin through GodotHost by script-method name and check what
 * it signals back. Each emitted signal is recorded as a string such as onLoginResult(200, '...'),
 * with string arguments in single quotes. gd turns its arguments into strings, calls the method
 * and settles the host. signIn clears the signals so a test sees only its own. Tests that need the
 * network or the IM channel start LocalServer on the seed and stop it in a finally block. helper
 * reaches private plugin methods by reflection to test JSON parsing and building directly.
 */
package com.weldario.godot_taptap

import com.syvora.game.GodotHost
import com.syvora.localserver.LocalServer
import com.taptap.sdk.bifrost.internal.IMManager
import com.taptap.sdk.bifrost.internal.messages.SubScribeSuccessMessage
import com.taptap.sdk.common.services.LocalOpenLogService
import com.taptap.sdk.common.ui.TapPageActivity
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.update.TapUpdateActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import java.io.File

/** GodotTapTapSDK as the engine calls it: script methods by name, results as signals. */
@RunWith(RobolectricTestRunner::class)
class GodotAndroidPluginTest {
    private val host = GodotHost()
    /**
     * Signals in emission order, formatted by the listener below.
     */
    private val signals = mutableListOf<String>()

    @Before
    fun setUp() {
        host.start()
        // Strings are quoted and everything else is printed as is, so 'nope' and 104 stay distinct
        // in assertions.
        host.godot().setSignalListener { _, name, args ->
            signals += "$name(" + args.joinToString { if (it is String) "'$it'" else "$it" } + ")"
        }
    }

    /**
     * Every argument is passed as its toString, so true becomes "true" and 3 becomes "3".
     */
    private fun gd(method: String, vararg args: Any): Any? =
        host.call("GodotTapTapSDK.$method", args.map { it.toString() }).also { host.settle() }

    /** Starts the SDK, signs in and forgets the signals so far. */
    private fun signIn() {
        gd("initialize", "demo-client", "demo-token", "CN", true)
        // Logs in only when isLogin reports false; the dialog is confirmed by tapping its confirm
        // label.
        if (gd("isLogin") == false) {
            gd("login")
            host.play("tap 确定")
            host.settle()
        }
        signals.clear()
    }

    /**
     * Takes the payload between the first and last single quote of the latest matching signal;
     * onLoginResult(200, '{...}') yields {...}.
     */
    private fun json(signal: String) = signals.last { it.startsWith("$signal(") }
        .substringAfter("'").substringBeforeLast("'")

    /** Lets background work (network, IM) finish: 15 s at most. */
    private fun waitFor(done: () -> Boolean) {
        // Unlike the other test classes, it does not fail on timeout; the assertion that follows
        // catches a missed condition.
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            host.godot().runRenderThread()
        }
    }

    /**
     * Takes the first declared method with that name, ignoring overloads. The result cast is
     * unchecked, so a wrong T only fails where the value is used.
     */
    private fun <T> helper(name: String, vararg args: Any?): T {
        val plugin = host.plugins()["GodotTapTapSDK"]!!
        val method = plugin.javaClass.declaredMethods.first { it.name == name }
        method.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return method.invoke(plugin, *args) as T
    }

    @Test
    fun loginAnswersWithTheAccountOnlyAfterInitialize() {
        gd("login")
        // Before initialize, login answers at once with 400 and an empty payload.
        assertEquals(listOf("onLoginResult(400, '')"), signals)
        gd("initialize", "demo-client", "demo-token", "CN", true)
        // Logging out first makes the login dialog appear even if an account remains.
        gd("logOut")
        gd("login")
        host.play("tap 确定")
        host.settle()
        // The demo account's ids are built from the client id, as "open-demo-client" and
        // "union-demo-client".
        assertEquals("onLoginResult(200, '{\"openId\":\"open-demo-client\",\"unionId\":\"union-demo-client\"}')", signals.last())
        assertEquals(true, gd("isLogin"))
        assertEquals("{\"openId\":\"open-demo-client\",\"unionId\":\"union-demo-client\"}", gd("getCurrentProfile"))
    }

    @Test
    fun complianceNeedsAnIdentifierThenStartsAndExits() {
        gd("initialize", "demo-client", "demo-token", "CN", true)
        gd("logOut")
        signals.clear()
        // An empty identifier is expected to give 1200, "player-1" to give 100, and antiExit to
        // give 110.
        gd("quickCheck", "")
        gd("quickCheck", "player-1")
        gd("antiExit")
        assertEquals(listOf("onAntiAddictionCallback(1200)", "onAntiAddictionCallback(100)", "onAntiAddictionCallback(110)"), signals)
    }

    @Test
    fun momentReportsTheUnreadNoticesThenOpens() {
        LocalServer.start("examples/relation-seed.json")
        try {
            signIn()
            gd("momentOpen")
        } finally {
            LocalServer.stop()
        }
        // Unread notices are signalled with 20 before the page opens with 10.
        assertEquals(listOf("onTapMomentCallBack(20)", "onTapMomentCallBack(10)"), signals)
        assertTrue(host.top() is TapPageActivity)
    }

    @Test
    fun updateDialogsShowAndCancelIsSignalled() {
        signIn()
        gd("updateGame")
        host.play("tap 取消")
        host.settle()
        // Cancelling the update dialog emits onUpdateCancelled and nothing else.
        assertEquals(listOf("onUpdateCancelled()"), signals)
        gd("checkForceUpdate")
        // A forced update opens the update activity.
        assertTrue(host.top() is TapUpdateActivity)
    }

    @Test
    fun shareReturnsTheCodeItSignalsAndFallsBackToTheFailUrl() {
        signIn()
        // Arguments in order: title, content, a comma list, a number, a JSON array of image URIs
        // and a fallback URL. The call returns 1 at once.
        val code = host.call("GodotTapTapSDK.share", listOf("标题", "内容", "1,2", "7", "[\"content://images/1\"]", "https://example.com/fail"))
        assertEquals(1, code)
        // The fallback URL is started as the activity data.
        assertEquals("https://example.com/fail", shadowOf(host.top()).nextStartedActivity.dataString)
        host.settle()
        // The signal only arrives after settling, with the same code the call returned.
        assertEquals(listOf("onShareResult(1)"), signals)
    }

    @Test
    fun reviewOpensTheStorePage() {
        signIn()
        host.call("GodotTapTapSDK.openReview", emptyList())
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The review page is opened for the host app's package.
        assertEquals("market://details?id=com.syvora.game&show=review", started.dataString)
    }

    @Test
    fun achievementStepsAddUpAndUnknownIdsFail() {
        signIn()
        // With toasts off, only the result signals remain to compare.
        gd("setAchievementToastEnabled", false)
        gd("unlockAchievement", "first_win")
        gd("incrementAchievement", "collector", 3)
        // Steps add up: 3, then 3 + 4 = 7. The unlock is expected to report 1 and each increment
        // 0.
        gd("incrementAchievement", "collector", 4)
        gd("unlockAchievement", "nope")
        assertEquals(
            listOf(
                "onAchievementResult(1, '{\"achievementId\":\"first_win\",\"achievementName\":\"首次胜利\",\"achievementType\":\"0\",\"currentSteps\":1}')",
                "onAchievementResult(0, '{\"achievementId\":\"collector\",\"achievementName\":\"收藏家\",\"achievementType\":\"1\",\"currentSteps\":3}')",
                "onAchievementResult(0, '{\"achievementId\":\"collector\",\"achievementName\":\"收藏家\",\"achievementType\":\"1\",\"currentSteps\":7}')",
                "onAchievementError('nope', 104, 'unknown achievement nope')"
            ),
            signals
        )
        gd("showAchievements")
        assertTrue(host.top() is TapPageActivity)
    }

    @Test
    fun repSucceedsWithCodeZeroAndFailsOnABlankUrl() {
        signIn()
        gd("openRep", "https://example.com/rep")
        gd("openRep", "")
        // A blank URL fails with code 1 and a message; a real one succeeds with 0 and an empty
        // message.
        assertEquals(listOf("onRepResult(0, '')", "onRepResult(1, 'url is blank')"), signals)
    }

    @Test
    fun analyticsEventsCarryCommonPropertiesAndTheUser() {
        signIn()
        val deviceId = gd("getAnalyticsDeviceId") as String
        // The device id must stay the same across calls.
        assertEquals(deviceId, gd("getAnalyticsDeviceId"))
        gd("addAnalyticsCommon", "{\"channel\":\"test\",\"build\":7}")
        gd("clearAnalyticsCommon", "[\"build\"]")
        gd("setAnalyticsUserId", "user-1", "")
        gd("logAnalyticsEvent", "level_up", "{\"level\":3}")
        val event = LocalOpenLogService.records.last()
        assertEquals("level_up", event.event)
        // "build" was cleared, "level" 3 arrives as the string "3", and the device and user ids
        // are added to each event.
        assertEquals(
            mapOf("channel" to "test", "level" to "3", "device_id" to deviceId, "user_id" to "user-1"),
            event.values
        )
    }

    @Test
    fun cloudArchivesAreCreatedReadListedAndDeleted() {
        signIn()
        // "level=3" is 7 bytes, which is the saveSize asserted for the created archive.
        val save = File.createTempFile("save", ".bin").apply { writeText("level=3") }
        gd("createCloudArchive", "{\"name\":\"slot1\",\"playtime\":120}", save.path, "")
        val created = JSONObject(json("onCloudSaveArchiveCreated"))
        assertEquals(listOf("slot1", 120, 7), listOf(created["name"], created["playtime"], created["saveSize"]))
        gd("getCloudArchiveData", created["uuid"], created["fileId"])
        assertEquals("bGV2ZWw9Mw==", json("onCloudSaveArchiveData"))
        gd("getCloudArchiveList")
        assertEquals(1, JSONArray(json("onCloudSaveArchiveList")).length())
        gd("deleteCloudArchive", created["uuid"])
        gd("getCloudArchiveCover", created["uuid"], created["fileId"])
        // After delete, fetching the cover fails with 203 and the archive uuid.
        assertEquals("onCloudSaveError(203, 'no archive ${created["uuid"]}')", signals.last())
    }

    @Test
    fun leaderboardKeepsTheBestScoreAndRanksIt() {
        signIn()
        gd("submitLeaderboardScores", "[{\"leaderboardId\":\"weekly\",\"score\":120},{\"leaderboardId\":\"weekly\",\"score\":90}]")
        val items = JSONObject(json("onLeaderboardSubmitScores")).getJSONArray("items")
        // Two scores for one board: 120 is a new best and 90 is not.
        assertEquals(listOf(true, false), List(2) { items.getJSONObject(it).getJSONObject("score").getBoolean("newBest") })
        gd("loadLeaderboardScores", "weekly", "public", "", "")
        val page = JSONObject(json("onLeaderboardScores"))
        assertEquals(120, page.getJSONArray("scores").getJSONObject(0).getInt("score"))
        // Only the better score is kept and it ranks first.
        assertEquals(1, page.getJSONObject("leaderboard").getJSONObject("score").getInt("rank"))
        gd("submitLeaderboardScores", "")
        // An empty submission fails with -2 before anything is sent.
        assertEquals("onLeaderboardError('submitScores', -2, 'At least one score is required')", signals.last())
    }

    @Test
    fun licenseAndDlcStayLockedWithoutTheStore() {
        signIn()
        // as on a device, a start that no app takes fails
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        gd("checkLicense", false)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        gd("purchaseDLC", "dlc_1")
        // checkLicense signals nothing; the purchase that cannot start reports -1 for the SKU.
        assertEquals(listOf("onDLCPurchaseResult('dlc_1', -1)"), signals)
    }

    @Test
    fun relationCountsComeFromTheServerAndPushesAreSignalled() {
        LocalServer.start("examples/relation-seed.json")
        try {
            signIn()
            var subscribed = false
            IMManager.getInstance().addMessageListener { if (it is SubScribeSuccessMessage) subscribed = true }
            gd("prepareRelation")
            waitFor { subscribed }
            // The seed gives 2 unread messages; after the push the count is 3, with code 400004.
            assertEquals(2, gd("getRelationUnreadMessageCount"))
            LocalServer.friendSays("u-1", "hi")
            waitFor { signals.isNotEmpty() }
            assertEquals("onRelationUnreadMessageCountChanged(400004, 3)", signals.last())
            gd("destroyRelation")
        } finally {
            LocalServer.stop()
        }
    }

    @Test
    fun jsonParseHelpersNeverThrow() {
        // Malformed JSON gives an empty object; a JSON object where a list is expected gives an
        // empty list; a null element becomes "null".
        assertEquals("{}", helper<JSONObject>("parseJsonObject", "not json").toString())
        assertEquals(emptyList<String>(), helper<List<String>>("parseStringList", "{\"a\":1}"))
        assertEquals(listOf("1", "null"), helper<List<String>>("parseStringList", "[1,null]"))
        val items = helper<List<SubmitScoresRequest.ScoreItem>>(
            "parseLeaderboardScoreItems", "[{\"leaderboardId\":\"a\",\"score\":10},{\"score\":5}]"
        )
        // The entry without leaderboardId is dropped and the valid one is kept.
        assertEquals(listOf(SubmitScoresRequest.ScoreItem("a", 10)), items)
        assertEquals(emptyList<Any>(), helper<List<Any>>("parseLeaderboardScoreItems", "[1]"))
        assertEquals(LeaderboardCollection.FRIENDS, helper<LeaderboardCollection>("parseLeaderboardCollection", "FRIENDS"))
        // "FRIENDS" matches exactly; "friend" matches no value and falls back to PUBLIC.
        assertEquals(LeaderboardCollection.PUBLIC, helper<LeaderboardCollection>("parseLeaderboardCollection", "friend"))
    }

    @Test
    fun jsonBuildersTurnMissingPartsIntoEmptyObjects() {
        val submitted = SubmitScoresResponse(listOf(SubmitScoresResponse.Item("a", null, null, null, null)))
        // Null parts of a response come out as empty JSON objects instead of nulls.
        assertEquals("{\"items\":[{\"leaderboardId\":\"a\",\"score\":{}}]}", helper<String>("submitScoresToJson", submitted))
        assertEquals("{\"currentUserScore\":{},\"leaderboard\":{}}", helper<String>("userScoreToJson", UserScoreResponse(null, null)))
    }
}
