/*
 * Robolectric tests for TapTapRelation against LocalServer running on examples/relation-seed.json:
 * unread and fan counts, the friends list, IM pushes and invite deep links. setUp starts the
 * server, builds a Godot activity and initialises the SDK. It clears invite callbacks left over
 * from earlier test classes, listens for the IM subscription, and registers a callback that turns
 * each relation event into a string in events. Loading and pushes happen off the main thread, so
 * tests poll with waitFor. tearDown undoes setUp in reverse order: destroy the relation module,
 * unregister this test's invite callbacks, drop the IM listener, log out and stop the server.
 */
package com.taptap.sdk.relation

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.syvora.localserver.LocalServer
import com.taptap.sdk.bifrost.internal.IMManager
import com.taptap.sdk.bifrost.internal.Message
import com.taptap.sdk.bifrost.internal.messages.SubScribeSuccessMessage
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.MessengerToken
import com.taptap.sdk.relation.internal.model.SdkUserInfo
import org.godotengine.godot.GodotActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TapTapRelationTest {

    /**
     * Events as strings such as "code 400001" or "unread 400004 3", so a test can compare the
     * whole sequence in one assertion.
     */
    private val events = mutableListOf<String>()
    /**
     * Invites as "<tag> game <openId> <unionId>" or "<tag> team <openId> <unionId> <teamId>"; an
     * empty id leaves a double or trailing space.
     */
    private val invites = mutableListOf<String>()
    /**
     * Kept so tearDown unregisters exactly the invite callbacks this test added.
     */
    private val inviteCallbacks = mutableListOf<TapTapRelationInviteCallback>()
    private lateinit var game: GodotActivity

    /**
     * Written by the IM listener on another thread and read by the polling test thread, hence
     * volatile.
     */
    @Volatile
    private var subscribed = false
    private val imListener: (Message) -> Unit = { if (it is SubScribeSuccessMessage) subscribed = true }

    private val relationCallback = object : TapTapRelationCallback {
        override fun onMessengerCodeResult(code: Int) { events += "code $code" }
        override fun onNewFansCountChanged(code: Int, fansCount: Int) { events += "fans $code $fansCount" }
        override fun onUnreadMessageCountChanged(code: Int, unreadMsgCount: Int) { events += "unread $code $unreadMsgCount" }
    }

    @Before
    fun setUp() {
        LocalServer.start("examples/relation-seed.json")
        game = Robolectric.buildActivity(GodotActivity::class.java).setup().get()
        // "demo-client" is the client id; invite links for this game use the scheme "tds" plus
        // that id, as the invite tests below expect.
        TapTapSdk.init(game, TapTapSdkOptions("demo-client", "demo-token"), TapTapComplianceOptions())
        // Invite callbacks outlive destroy; drop those an earlier test class (the Godot plugin) left.
        (TapRelationInternal::class.java.getDeclaredField("relationInviteCallbacks")
            .apply { isAccessible = true }.get(TapRelationInternal) as MutableList<*>).clear()
        // The listener flips subscribed once the IM channel reports a successful subscription,
        // which prepared waits for.
        IMManager.getInstance().addMessageListener(imListener)
        TapTapRelation.registerRelationCallback(relationCallback)
    }

    @After
    fun tearDown() {
        TapTapRelation.destroy()
        inviteCallbacks.forEach { TapTapRelation.unregisterRelationInviteCallback(it) }
        IMManager.getInstance().removeMessageListener(imListener)
        TapTapLogin.logout()
        LocalServer.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles the main looper before each check so posted results land; it fails with "timed out"
     * once 15 s have passed.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun signIn() {
        // The result is ignored; sign-in is completed by confirming the login dialog below.
        TapTapLogin.loginWithScopes(game, arrayOf("public_profile"), object : TapTapCallback<TapTapAccount> {
            override fun onSuccess(result: TapTapAccount) {}
        })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Signs in on the login dialog, prepares and waits for the counts, friends and IM channel. */
    private fun prepared() {
        signIn()
        TapTapRelation.prepare()
        waitFor {
            // The seed gives 2 unread messages and 1 new fan; all four conditions must hold before
            // a test goes on.
            subscribed && MessengerDataStore.cachedFriendsList.isNotEmpty() &&
                MessengerDataStore.unreadMessageCount.value == 2 && MessengerDataStore.followCount.value == 1
        }
    }

    /**
     * Each call registers a new callback and records it for tearDown, so registration order is the
     * order tests depend on.
     */
    private fun inviteCallback(tag: String) = object : TapTapRelationInviteCallback {
        override fun onGameInviteReceived(openId: String, unionId: String) { invites += "$tag game $openId $unionId" }
        override fun onTeamInviteReceived(openId: String, unionId: String, teamId: String) { invites += "$tag team $openId $unionId $teamId" }
    }.also { inviteCallbacks += it; TapTapRelation.registerRelationInviteCallback(it) }


    /**
     * Parses the URL only when it is non-null, so a null link reaches openUrl as a null Uri.
     */
    private fun openUrl(url: String?) = TapRelationInternal.openUrl(url?.let(Uri::parse))

    @Test
    fun prepareLoadsTheAccountAndConnectsIm() {
        // Blanks the fields first, so the assertions below can only pass if prepare fills them
        // again.
        TapRelationInternal.run { currentUser = SdkUserInfo(); imToken = MessengerToken(); goTapUri = ""; isNotificationEnable = false }
        prepared()
        waitFor { TapRelationInternal.currentUser.sdkUserId == "u-me" && TapRelationInternal.isNotificationEnable }
        assertEquals(listOf("u-1", "u-2"), MessengerDataStore.cachedFriendsList.map { it.user.sdkUserId })
        assertTrue(TapRelationInternal.goTapUri.startsWith("gamestore://messenger?sess_id="))
        assertEquals(60000L, TapRelationInternal.activityLoopInterval)
        assertEquals(1, TapTapRelation.getNewFansCount())
        assertEquals(2, TapTapRelation.getUnreadMessageCount())
    }

    @Test
    fun signingInAfterPrepareLoadsTheAccountOnce() {
        // prepare runs before sign-in, so the account must be loaded when the login arrives.
        TapTapRelation.prepare()
        signIn()
        waitFor { subscribed && MessengerDataStore.cachedFriendsList.isNotEmpty() }
        // Leaves time for a duplicate request to reach the server before the log lines are
        // counted.
        Thread.sleep(500)
        // Exactly one successful IM-token request may appear in LocalServer's log.
        assertEquals(1, ShadowLog.getLogsForTag("LocalServer").count { it.msg == "GET /relation/v1/im-token -> 200" })
    }

    @Test
    fun signedOutCallsReport400001OnceEach() {
        // Signed out, the count getters return -1, and each of the three calls reports code 400001
        // once.
        assertEquals(-1, TapTapRelation.getNewFansCount())
        assertEquals(-1, TapTapRelation.getUnreadMessageCount())
        TapTapRelation.startMessenger()
        assertEquals(List(3) { "code 400001" }, events)
        // startMessenger must not open any screen without an account.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun pushedMessageRaisesTheUnreadCount() {
        prepared()
        LocalServer.friendSays("u-1", "在吗")
        waitFor { events.isNotEmpty() }
        // A pushed message raises the seed's 2 unread messages to 3 and is reported with code
        // 400004.
        assertEquals(listOf("unread 400004 3"), events)
        assertEquals(3, TapTapRelation.getUnreadMessageCount())
    }

    @Test
    fun followPushRaisesTheNewFansCount() {
        prepared()
        LocalServer.friendFollows("u-4")
        waitFor { events.isNotEmpty() }
        // A new follower raises the seed's count of 1 to 2 and is reported with code 400002.
        assertEquals(listOf("fans 400002 2"), events)
        assertEquals(2, TapTapRelation.getNewFansCount())
    }

    @Test
    fun inviteLinkOfThisGameReachesTheCallbackOnce() {
        inviteCallback("cb")
        // Only the link with scheme "tdsdemo-client" belongs to this game; "tdsother" must be
        // ignored. Starting an activity with the link is what delivers it.
        for (link in listOf("tdsdemo-client", "tdsother").map { "$it://invite_team?open_id=a&union_id=b&team_id=t" }) {
            Robolectric.buildActivity(GodotActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        }
        assertEquals(listOf("cb team a b t"), invites)
    }

    @Test
    fun openUrlTakesOnlyWellFormedInvites() {
        inviteCallback("cb")
        val app = "tdsdemo-client://"
        // Rejected: a null link, a foreign scheme, an unknown host, an invite_game with neither
        // open_id nor union_id, and an invite_team missing team_id.
        for (link in listOf(null, "https://x/invite_game?open_id=a", "${app}chat?open_id=a", "${app}invite_game?team_id=t", "${app}invite_team?open_id=a")) {
            assertFalse(link, openUrl(link))
        }
        // Scheme and host match regardless of case. union_id is decoded so that %2B becomes '+'
        // while a literal '+' stays '+', giving "a+b+c"; the missing open_id comes through as
        // empty.
        assertTrue(openUrl("TDSDemo-Client://INVITE_GAME?union_id=a%2Bb+c"))
        assertEquals(listOf("cb game  a+b+c"), invites)
    }

    @Test
    fun waitingInviteIsReplacedByANewerOneAndReachesOnlyTheFirstCallback() {
        // No callback is registered yet, so these invites wait; the second one replaces the first.
        assertTrue(openUrl("tdsdemo-client://invite_game?open_id=old"))
        assertTrue(openUrl("tdsdemo-client://invite_game?open_id=new"))
        inviteCallback("first")
        inviteCallback("second")
        // Only the first callback registered gets the waiting invite, and it gets the newer
        // open_id.
        assertEquals(listOf("first game new "), invites)
    }

    @Test
    fun destroyDisconnectsAndClearsTheStore() {
        prepared()
        TapTapRelation.destroy()
        // destroy resets both counts to 0 and empties the cached friends.
        assertEquals(0, TapTapRelation.getUnreadMessageCount())
        assertEquals(0, TapTapRelation.getNewFansCount())
        assertTrue(MessengerDataStore.cachedFriendsList.isEmpty())
        LocalServer.friendSays("u-1", "在吗")
        // Gives the push time to arrive, so a count still at 0 shows the IM connection is closed.
        Thread.sleep(300)
        idle()
        assertEquals(0, TapTapRelation.getUnreadMessageCount())
    }
}
