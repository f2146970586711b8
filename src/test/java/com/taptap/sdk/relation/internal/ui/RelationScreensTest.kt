/*
 * UI tests that drive the messenger screens through GodotHost, the way a game uses the plugin.
 * setUp starts LocalServer on the seed, starts the host, initialises and logs in through the
 * plugin's script methods, confirms the login dialog and prepares the relation module. Tests open
 * a screen, act with script lines passed to host.play, and check both the texts shown on the top
 * activity and the state the server keeps, fetched over HTTP. until polls the main looper while
 * network work finishes. restartWith and failThenRetry make a page request fail so that the retry
 * path can be tested.
 */
package com.taptap.sdk.relation.internal.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.syvora.game.GodotHost
import com.syvora.localserver.LocalServer
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.TapTapRelation
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.input.InputDialog
import com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessengerActivity
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessengerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The messenger screens as TapRelationInternal starts them, on the seed, signed in through the game's plugin. */
@RunWith(RobolectricTestRunner::class)
class RelationScreensTest {
    private val host = GodotHost()
    /**
     * Base URL returned by LocalServer.start; server prefixes it to each path.
     */
    private lateinit var base: String

    @Before
    fun setUp() {
        base = LocalServer.start("examples/relation-seed.json")
        host.start()
        // Arguments go in as strings: client id, token, region and a boolean flag.
        host.call("GodotTapTapSDK.initialize", listOf("demo-client", "demo-token", "CN", "false"))
        host.call("GodotTapTapSDK.login", emptyList())
        act("tap 确定")
        TapTapRelation.prepare()
        host.settle()
    }

    @After
    fun tearDown() {
        TapTapRelation.destroy()
        TapTapLogin.logout()
        LocalServer.stop()
    }

    /**
     * Each script line is played and settled before the next one, so later lines see the screen
     * the earlier ones produced.
     */
    private fun act(vararg lines: String) = lines.forEach { host.play(it); host.settle() }

    /** Runs the main looper while requests and pushes arrive, until [done]; 15 s at most. */
    private fun until(done: () -> Boolean) {
        // 300 rounds that each advance the looper clock by 50 ms, so delayed posts run, and then
        // sleep 50 ms for background threads; 15 s in all. The final assertion prints the screen
        // texts.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(50)
        }
        assertTrue("not reached; screen: ${texts()}", done())
    }

    /**
     * Hidden views add nothing and children are joined with spaces, so a check such as "明哥" in
     * texts() only matches text that is actually shown. The default view is the top activity's
     * decor view.
     */
    private fun texts(view: View = host.top().window.decorView): String = when {
        !view.isShown -> ""
        view is ViewGroup -> (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) }
        view is TextView -> view.text.toString()
        else -> ""
    }

    /**
     * Reads the raw response body with a bearer header; tests search it for substrings instead of
     * parsing it.
     */
    private fun server(path: String): String = (URL(base + path).openConnection() as HttpURLConnection).run {
        setRequestProperty("Authorization", "Bearer test")
        inputStream.readBytes().decodeToString()
    }

    /**
     * The server's stored message thread with one user, as raw JSON.
     */
    private fun thread(id: String) = server("/relation/v1/messages?sdk_user_id=$id")

    /** The example seed with [more] items appended to its lists; the server restarts on it. */
    private fun restartWith(vararg more: Pair<String, List<JsonElement>>): String {
        // Reads the example seed, appends the extra items to each named list, writes the result to
        // target/relation-seed-more.json and restarts the server on it. A key that is not already
        // a list in the seed fails at the !!.
        val seed = TapJson.json.parseToJsonElement(File("examples/relation-seed.json").readText()).jsonObject
        val file = File("target/relation-seed-more.json")
        file.writeText(JsonObject(seed + more.map { (key, items) -> key to JsonArray(seed[key]!!.jsonArray + items) }).toString())
        LocalServer.start(file.path)
        return file.path
    }

    /** A page asked of the stopped server fails; the same pull works again once it is back on [seed]. */
    private fun failThenRetry(rv: RecyclerView, seed: String, dy: Float, path: String) {
        // With the server stopped, the pull must fail, and the test waits until the SDK logs the
        // failed GET for this path.
        LocalServer.stop()
        pull(rv, dy)
        until { ShadowLog.getLogs().any { it.msg.startsWith("relation GET /relation/v1/$path failed") } }
        // Restarting on the same seed lets the same pull succeed the second time.
        LocalServer.start(seed)
        pull(rv, dy)
    }

    private fun pull(rv: RecyclerView, dy: Float) {
        // Sends down, move and up at x 10 from y 200 to 200 + dy. A positive dy drags down (older
        // history at the top); a negative dy drags up (the next page at the end).
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy).forEach { (action, y) ->
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, 200f + y, 0))
        }
    }

    @Test
    fun portraitMessengerListsFriendsAndTheChatSendsAndReceives() {
        TapTapRelation.startMessenger()
        host.settle()
        // With no orientation qualifier the portrait messenger opens.
        assertTrue(host.top() is PortraitMessengerActivity)
        until { "明哥" in texts() && "阿花" in texts() }
        // The seed leaves one unread message on the first friend's row.
        assertEquals("1", host.top().findViewById<TextView>(R.id.portrait_friends_item_unread_count).text)
        act("tap 明哥")
        until { "带上阿花" in texts() }
        act("type 今晚八点", "tap 发送")
        // The sent text has to show both on screen and in the server's thread.
        until { "今晚八点" in texts() && "今晚八点" in thread("u-1") }
        LocalServer.friendSays("u-1", "好的")
        until { "好的" in texts() }
    }

    @Test
    fun chatSettingsMuteOnTheServerImagesOpenTheViewerAndDeleteRemoves() {
        TapTapRelation.startMessenger()
        host.settle()
        until { "明哥" in texts() }
        act("tap 明哥")
        until { "带上阿花" in texts() }
        act("tap @portrait_chat_more", "tap 免打扰", "back")
        // Muting is confirmed on the server, where the thread carries "is_mute":true.
        until { "\"is_mute\":true" in thread("u-1") }
        act("tap @message_image_only_image")
        // Tapping the image opens a viewer dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // back closes the viewer; holding the message and choosing delete removes it.
        act("back", "hold 带上阿花", "tap 删除")
        until { "带上阿花" !in texts() && "带上阿花" !in thread("u-1") }
    }

    @Test
    fun pullingOlderHistoryWorksAgainAfterAFailedPull() {
        // 25 extra messages with u-1 make the history longer than the first batch, which the test
        // waits to reach 20 rows.
        val seed = restartWith("messages" to (1..25).map { buildJsonObject { put("with", "u-1"); put("text", "旧$it"); put("ago", 90000 + it) } })
        TapTapRelation.startMessenger()
        host.settle()
        until { "明哥" in texts() }
        act("tap 明哥")
        val rv = host.top().findViewById<RecyclerView>(R.id.portrait_chat_rv)
        until { rv.adapter!!.itemCount >= 20 }
        // The row count before paging, so the retry has to add rows to pass.
        val shown = rv.adapter!!.itemCount
        // Scrolling to the top lets the downward pull ask for older history.
        rv.scrollToPosition(0)
        host.settle()
        failThenRetry(rv, seed, 100f, "messages")
        until { rv.adapter!!.itemCount > shown }
    }

    @Test
    fun inviteTeamSendsTheTeamToEachChosenFriend() {
        // Opens the friend picker for team "team-7".
        TapTapRelation.inviteTeam("team-7")
        host.settle()
        until { "阿花" in texts() }
        act("tap 明哥", "tap 阿花", "tap 发送")
        // Each chosen friend's thread must hold a message carrying team_id=team-7.
        until { listOf("u-1", "u-2").all { "team_id=team-7" in thread(it) } }
    }

    @Test
    fun landscapeShowsListAndChatTogetherAndTheInputDialogSendsAndSetsTheAlias() {
        // The "+land" qualifier makes startMessenger open the landscape screen, where list and
        // chat show side by side.
        RuntimeEnvironment.setQualifiers("+land")
        TapTapRelation.startMessenger()
        host.settle()
        assertTrue(host.top() is LandscapeMessengerActivity)
        until { "阿花" in texts() && "带上阿花" in texts() }
        act("tap 发消息…", "tap @input_dialog_add_emoji")
        // The input dialog is a fragment of the top activity; the emoji button must make its emoji
        // child fragment visible.
        val dialog = (host.top() as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<InputDialog>().single()
        assertTrue(dialog.childFragmentManager.findFragmentByTag("emoji_fragment")!!.isVisible)
        act("type 横屏你好", "tap 发送")
        until { "横屏你好" in texts() && "横屏你好" in thread("u-1") }
        act("tap @landscape_chat_more", "tap 设置备注", "type 明明", "tap 确认")
        // The alias has to be stored by the server and shown on the screen.
        until { "\"alias\":\"明明\"" in server("/relation/v1/friends") && "明明" in texts() }
    }

    @Test
    fun applyListFollowsBack() {
        TapRelationInternal.openApplyList()
        host.settle()
        until { "老王" in texts() }
        act("tap 回关")
        until { "u-3" in server("/relation/v1/friends") }
        // Following back turns u-3 into a friend and resets the new fan count to 0.
        assertTrue("\"new_fans_count\":0" in server("/relation/v1/unread-count"))
    }

    @Test
    fun applyListLoadsTheNextPageAtTheEndAndAgainAfterAFailedPage() {
        val fans = (1..20).map { "f-$it" }
        // 20 extra fans plus the seed's one make 21; the first page holds 20, so the 21st only
        // arrives with the next page.
        val seed = restartWith("users" to fans.map { buildJsonObject { put("sdk_user_id", it); put("name", it) } }, "new_fans" to fans.map(::JsonPrimitive))
        TapRelationInternal.openApplyList()
        host.settle()
        val rv = host.top().findViewById<RecyclerView>(R.id.landscape_apply_list_rv)
        until { rv.adapter!!.itemCount == 20 }
        // Scrolling to the last row puts the list at its end, where the upward pull asks for the
        // next page.
        rv.scrollToPosition(19)
        host.settle()
        failThenRetry(rv, seed, -100f, "apply-list")
        until { rv.adapter!!.itemCount == 21 }
    }
}
