/*
 * Unit tests for MessageListAdapter's list building: where timeline separator rows go, dropping
 * duplicates on append, putting history in front, removing a message together with its separator,
 * and the view type of each row. msg builds a bare user message, and shape renders the list as ids
 * with "|" for each timeline row. tearDown resets TapRelationInternal's current user and client
 * id, which the view-type test sets.
 */
package com.taptap.sdk.relation.internal.ui.message

import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.model.MessageContents
import com.taptap.sdk.relation.internal.model.MessageInviteInfo
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.SdkUserInfo
import com.taptap.sdk.relation.internal.model.Sender
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MessageListAdapterTest {
    private val adapter = MessageListAdapter()

    @After
    fun tearDown() {
        TapRelationInternal.currentUser = SdkUserInfo()
        TapRelationInternal.clientId = ""
    }

    /**
     * The times are in the adapter's own units; here 300 apart gets a separator and 299 does not,
     * as the expected shapes show.
     */
    private fun msg(id: String, time: Long, send: String = "") =
        MessageItem(messageId = id, sendMessageId = send, type = "user", time = time)

    /** The list with each timeline as "|". */
    private fun shape() = adapter.messageList.joinToString(" ") { if (it.type == "timeline") "|" else it.messageId }

    @Test
    fun timelinesGoBeforeGapsOfFiveMinutesAfterTwentyMessagesAndAtTheTopOfAllHistory() {
        // 22 messages one unit apart: the first separator is expected at index 20, after twenty
        // messages.
        adapter.setMessageList((1..22).map { msg("m$it", 1000L + it) })
        assertEquals(20, adapter.messageList.indexOfFirst { it.type == "timeline" })
        // The input is unsorted and comes out ordered by time. hasMoreHistory = false puts a
        // separator at the very top; a→b (100→400, gap 300) gets one, and b→c (400→699, gap 299)
        // does not.
        adapter.setMessageList(listOf(msg("b", 400), msg("a", 100), msg("c", 699)), hasMoreHistory = false)
        assertEquals("| a | b c", shape())
    }

    @Test
    fun appendDropsDuplicatesByServerOrLocalIdAndSeparatesLateMessages() {
        adapter.setMessageList(listOf(msg("a", 100, send = "s1")))
        // "a" repeats the server id and "x" repeats the local send id "s1", so both are dropped;
        // "b" arrives 400 later and gets a separator.
        adapter.appendMessageList(listOf(msg("a", 100), msg("x", 101, send = "s1"), msg("b", 500)))
        assertEquals("a | b", shape())
        // Appending a message already in the list changes nothing.
        adapter.appendMessageList(listOf(msg("b", 500)))
        assertEquals("a | b", shape())
    }

    @Test
    fun historyGoesInFrontSeparatedFromTheShownMessages() {
        adapter.setMessageList(listOf(msg("c", 1000)))
        // History is sorted to "a b", put in front with a top separator (no more history), and
        // kept apart from "c" by another separator.
        adapter.appendHistoryMessageList(listOf(msg("b", 150), msg("a", 100)), hasMoreHistory = false)
        assertEquals("| a b | c", shape())
    }

    @Test
    fun removingTheMessageUnderATimelineRemovesTheTimeline() {
        adapter.setMessageList(listOf(msg("a", 100), msg("b", 500)))
        // Index 2 is "b", just after "a" and its timeline row at index 1.
        adapter.removeMessage(2, adapter.messageList[2])
        assertEquals("a", shape())
    }

    @Test
    fun rowsTellSenderFromReceiverAndOtherGamesInvites() {
        // The current user id and client id decide which rows count as sent and which invites
        // belong to this game.
        TapRelationInternal.currentUser = SdkUserInfo(sdkUserId = "me")
        TapRelationInternal.clientId = "demo-client"
        // Each item gets a distinct message id built from its arguments, so no two rows collapse
        // as duplicates.
        fun item(from: String, type: String = "user", objType: String = "", invite: String = "", mine: Boolean = false) =
            MessageItem(
                messageId = "$from$type$objType$invite", type = type, objType = objType, isSender = mine,
                sender = Sender(id = from), contents = MessageContents("hi"), gameInvite = MessageInviteInfo(clientId = invite)
            )
        val messages = listOf(
            item("me"), item("u-1"), item("", mine = true), item("u-1", "object", "image"),
            item("me", "object", "game_invite", "demo-client"), item("u-1", "object", "game_invite", "other"),
            item("u-1", "object", "review"), item("u-1", "object", "unknown"), item("me", "deleted"), item("u-1", "odd")
        )
        adapter.setMessageList(messages)
        val types = adapter.messageList.indices.map { adapter.getItemViewType(it) }
        // A message from "me" and one with isSender set and an empty sender share a type, and game
        // invites differ by client id. The final "odd" type maps to -1.
        assertEquals(listOf(100021, 100022, 100021, 100024, 100001, 100030, 100014, 100018, 100027, -1), types)
        // Every row inflates its layout and binds.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)
        val parent = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        types.forEachIndexed { position, type ->
            val holder = adapter.createViewHolder(parent, type)
            adapter.bindViewHolder(holder, position)
            // The received text row has to show the message contents.
            if (type == 100022) assertEquals("hi", holder.itemView.findViewById<TextView>(R.id.message_content).text)
        }
    }
}
