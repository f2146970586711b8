/*
 * Feeds chat messages into a RecyclerView and places synthetic "timeline" MessageItems among the
 * real messages. Loading a full list, appending new messages and prepending older history each go
 * through processTimeline. It decides where timeline items belong from the time gaps between
 * messages and from a counter field kept across calls; the caller then edits the backing dataSet
 * and fires the matching notify call. Each item maps to a numeric view type, which picks both a
 * layout and a view-holder class, with sender and receiver variants chosen by isSender. Binding
 * forwards clicks and long clicks to optional listeners.
 */
package com.taptap.sdk.relation.internal.ui.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseAdapter
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.extensions.isDuplicated
import com.taptap.sdk.relation.internal.extensions.isSender
import com.taptap.sdk.relation.internal.extensions.trackView
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.Timeline
import com.taptap.sdk.relation.internal.ui.message.viewholders.EmptyVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.MessageTimelineVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverDefaultInviteVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverDeletedVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverEmojiVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverForumVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverGameDetailVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverGameInviteVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverImageVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverMomentVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverReviewVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverSharingVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverTeamInviteVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverTextVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverUserVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderDefaultInviteVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderDeletedVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderEmojiVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderForumVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderGameDetailVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderGameInviteVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderImageVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderMomentVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderReviewVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderSharingVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderTeamInviteVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderTextVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderUserVH

/**
 * Extends BaseAdapter, whose dataSet, setData and bindingRecyclerView this class reads and changes
 * directly; the optional fragment is passed straight through to it.
 */
internal class MessageListAdapter(fragment: Fragment? = null) :
    BaseAdapter<MessageItem, BaseMessageVH>(fragment) {
    /**
     * The listener is read when a click fires, not at bind time, so a listener set after rows are
     * bound still gets their clicks; null means clicks are ignored.
     */
    internal var onItemClickListener: OnImageMessageClickListener? =
        null
    internal var onItemLongClickListener: OnItemLongClickListener? =
        null

    /**
     * Counts messages added since the last timeline item; processTimeline increments it and resets
     * it to 0 whenever it inserts a timeline. It persists across calls, so appends keep counting
     * from earlier lists, and once it reaches 20 the next message gets a timeline even when close
     * in time.
     */
    private var noTimelineMessageCount = 0

    /**
     * Timeline items are synthetic separators, so only real messages report an exposure.
     */
    override fun trackItemExposure(position: Int, item: MessageItem) {
        if (item.type != "timeline") {
            item.trackView()
        }
    }

    /**
     * Replaces the whole list; sorting ascending by time puts the newest message at the bottom
     * before timelines are inserted. With hasMoreHistory false, the oldest message also gets a
     * timeline above it whose timestamp is its time times 1000, e.g. time 1000 gives 1000000.
     */
    fun setMessageList(list: List<MessageItem>, hasMoreHistory: Boolean = true) {
        setData(processTimeline(list.sortedBy { it.time }))
        // While older pages may still load, no top label is added here; appendHistoryMessageList
        // can later label this row when the next page ends 300 or more before it.
        if (!hasMoreHistory && dataSet.isNotEmpty()) {
            val first = dataSet[0]
            dataSet.add(
                0, MessageItem(
                    type = "timeline",
                    timeline = Timeline(
                        timestamp = first.time * 1000,
                        messageId = first.messageId
                    )
                )
            )
        }
        notifyDataSetChanged()
        // Waits for the next pre-draw so the scroll to the last index runs after the new items are
        // laid out.
        bindingRecyclerView?.doOnPreDraw {
            bindingRecyclerView?.scrollToPosition(dataSet.size - 1)
        }
    }

    /**
     * Returns the live backing list, not a copy, so edits made through it skip the notify calls
     * that this adapter's own methods make.
     */
    val messageList: MutableList<MessageItem>
        get() = dataSet

    fun appendMessage(message: MessageItem) {
        appendMessageList(listOf(message))
    }

    /**
     * A message is rejected if any real message already shown counts as a duplicate by
     * isDuplicated; timeline items are skipped because they are not messages.
     */
    private fun canAppend(message: MessageItem): Boolean {
        return dataSet.all {
            it.type == "timeline" || !it.isDuplicated(message)
        }
    }

    /**
     * Removes by equality but notifies the caller-given position, so position must be the
     * message's current adapter index. After the removal, a timeline item directly above that
     * index is removed as well.
     */
    fun removeMessage(position: Int, message: MessageItem) {
        dataSet.remove(message)
        notifyItemRemoved(position)
        val size = dataSet.size
        // The guard covers removing the top row, where lastPosition is -1, and an index past the
        // end of the shortened list.
        val lastPosition = position - 1
        //进行容错保护
        if (lastPosition < 0 || lastPosition >= size || dataSet[lastPosition].type != "timeline") {
            return
        }
        // 如果要删除的消息是第一个会话，删除时间线
        dataSet.removeAt(lastPosition)
        notifyItemRemoved(lastPosition)
    }

    fun appendMessageList(list: List<MessageItem>) {
        // Append mode makes processTimeline compare the first new message with the current bottom
        // row, so a long gap or a long run since the last label gets a timeline at the join.
        val processList = processTimeline(list.filter(::canAppend), isAppendMessage = true)
        if (processList.isNotEmpty()) {
            dataSet.addAll(processList)
            notifyDataSetChanged()
            bindingRecyclerView?.doOnPreDraw {
                bindingRecyclerView?.scrollToPosition(dataSet.size - 1)
            }
        }
    }

    /**
     * Prepends an older page. dataSet must hold at least one item, because its first item is
     * passed as lastMessage; an empty page returns with nothing changed.
     */
    fun appendHistoryMessageList(list: List<MessageItem>, hasMoreHistory: Boolean = true) {
        if (list.isEmpty()) {
            return
        }
        // With lastMessage given, a timeline stamped with the previously oldest row follows this
        // page when that row is 300 or more later than the page's last message; e.g. a page ending
        // at 700 above a row at 1000 gets a timeline with timestamp 1000000 between them.
        val processList = processTimeline(
            list.sortedBy { it.time },
            lastMessage = dataSet[0]
        )
        dataSet.addAll(0, processList)
        if (!hasMoreHistory && dataSet.size > 0 && dataSet[0].type != "timeline") {
            val first = dataSet[0]
            dataSet.add(
                0,
                MessageItem(
                    type = "timeline",
                    timeline = Timeline(
                        timestamp = first.time * 1000,
                        messageId = first.messageId
                    )
                )
            )
        }

        // The inserted range starts at 0 and counts the top timeline when one was added above.
        var size = processList.size
        // An identity comparison: when a top timeline was inserted, dataSet[0] is that new object
        // and not processList[0], so the range grows by one; e.g. 3 processed items plus a top
        // label notify 4 insertions starting at 0.
        if (!hasMoreHistory && dataSet[0] !== processList[0]) {
            //the timeline item at the top
            size += 1
        }
        notifyItemRangeInserted(0, size)
    }

    /**
     * Same effect as assigning onItemClickListener directly.
     */
    fun setOnItemClickListener(listener: OnImageMessageClickListener) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        onItemLongClickListener = listener
    }

    // Inserts timeline items between messages at least 300 seconds apart, or after 20 messages without one
    private fun processTimeline(
        list: List<MessageItem>,
        lastMessage: MessageItem? = null,
        isAppendMessage: Boolean = false
    ): List<MessageItem> {
        // Output keeps the input order, with each timeline item placed just before the message it
        // labels, or in history mode possibly after the page's last message.
        val processedList = ArrayList<MessageItem>()

        // when tests branches from top to bottom. takeIf yields lastIndex only when lastMessage is
        // given or the list has two or more items; otherwise it yields null, which matches no
        // index, and a lone item falls through to the 0 branch.
        list.forEachIndexed { index, messageItem ->
            when (index) {
                // A single appended message is compared at index 0 with the newest one shown.
                list.lastIndex.takeIf { lastMessage != null || it > 0 } -> {
                    val previousIndex = index - 1
                    if (previousIndex in list.indices) {
                        val previousItem = list[previousIndex]
                        // A timeline goes before this message when 20 messages have already passed
                        // without one, or when it is 300 or more after the previous message; e.g.
                        // times 1000, 1100, 1500 from a zero count give m0, m1, timeline(1500000),
                        // m2.
                        if (noTimelineMessageCount < 20 && messageItem.time - previousItem.time < 300) {
                            noTimelineMessageCount++
                        } else {
                            noTimelineMessageCount = 0
                            processedList += MessageItem(
                                type = "timeline",
                                timeline = Timeline(
                                    timestamp = messageItem.time * 1000,
                                    messageId = messageItem.messageId
                                )
                            )
                        }
                    }
                    processedList += messageItem
                    // History: the oldest message shown follows, labelled when far enough apart.
                    if (lastMessage != null && lastMessage.type != "timeline") {
                        // Compares against the oldest row already shown, which will sit just below
                        // this page; when that row is itself a timeline, no second label is added.
                        if (lastMessage.time - messageItem.time >= 300) {
                            noTimelineMessageCount = 0
                            processedList += MessageItem(
                                type = "timeline",
                                timeline = Timeline(
                                    timestamp = lastMessage.time * 1000,
                                    messageId = lastMessage.messageId
                                )
                            )
                        }
                    }
                }

                0 -> {
                    // In append mode the first new message is compared with the last row shown.
                    // Otherwise nothing precedes it, so it is only counted and never labelled
                    // here; callers add any label above the very first message.
                    if (isAppendMessage && dataSet.isNotEmpty()) {
                        // itemCount equals dataSet.size, so this reads the bottom row, which may
                        // itself be a timeline item.
                        val lastMsg = dataSet[itemCount - 1]
                        // The same 300 and 20 limits as between list items, written as the inverse
                        // condition.
                        if (noTimelineMessageCount >= 20 || messageItem.time - lastMsg.time >= 300) {
                            processedList += MessageItem(
                                type = "timeline",
                                timeline = Timeline(
                                    timestamp = messageItem.time * 1000,
                                    messageId = messageItem.messageId
                                )
                            )
                            noTimelineMessageCount = 0
                        } else {
                            noTimelineMessageCount++
                        }
                    } else {
                        noTimelineMessageCount++
                    }
                    processedList += messageItem
                }

                else -> {
                    // Middle items: index is at least 1 here, so previousIndex is always valid,
                    // and the rule matches the last-item branch without the history step.
                    val previousIndex = index - 1
                    if (previousIndex in list.indices) {
                        val previousItem = list[previousIndex]
                        if (noTimelineMessageCount < 20 && messageItem.time - previousItem.time < 300) {
                            noTimelineMessageCount++
                        } else {
                            noTimelineMessageCount = 0
                            processedList += MessageItem(
                                type = "timeline",
                                timeline = Timeline(
                                    timestamp = messageItem.time * 1000,
                                    messageId = messageItem.messageId
                                )
                            )
                        }
                    }
                    processedList += messageItem
                }
            }
        }
        // toList returns a new read-only list, so callers add it into dataSet without sharing the
        // working ArrayList.
        return processedList.toList()
    }


    /**
     * The same view-type constant selects the layout through getLayoutFromViewType and the holder
     * class below. Types without an entry, including -1, get EmptyVH with the empty-message
     * layout.
     */
    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): BaseMessageVH {
        val layout = LayoutInflater.from(container.context)
            .inflate(getLayoutFromViewType(viewType), container, false)
        return when (viewType) {
            100000 -> MessageTimelineVH(layout)
            100001 -> SenderGameInviteVH(layout)
            100002 -> ReceiverGameInviteVH(layout)
            100003 -> SenderTeamInviteVH(layout)
            100004 -> ReceiverTeamInviteVH(layout)
            100005 -> SenderGameDetailVH(layout)
            100006 -> ReceiverGameDetailVH(layout)
            100007 -> SenderMomentVH(layout)
            100008 -> ReceiverMomentVH(layout)
            100013 -> SenderReviewVH(layout)
            100014 -> ReceiverReviewVH(layout)
            100017 -> SenderSharingVH(layout)
            100018 -> ReceiverSharingVH(layout)
            100015 -> SenderForumVH(layout)
            100016 -> ReceiverForumVH(layout)
            100019 -> SenderUserVH(layout)
            100020 -> ReceiverUserVH(layout)
            100021 -> SenderTextVH(layout)
            100022 -> ReceiverTextVH(layout)
            100023 -> SenderImageVH(layout)
            100024 -> ReceiverImageVH(layout)
            100025 -> SenderEmojiVH(layout)
            100026 -> ReceiverEmojiVH(layout)
            100028 -> ReceiverDeletedVH(layout)
            100027 -> SenderDeletedVH(layout)
            100029 -> SenderDefaultInviteVH(layout)
            100030 -> ReceiverDefaultInviteVH(layout)
            else -> EmptyVH(layout)
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * These values must match the keys in onCreateViewHolder and getLayoutFromViewType. A "user"
     * item maps to the text types, and any unrecognised type returns -1.
     */
    override fun getItemViewType(position: Int): Int {
        val messageItem = dataSet[position]
        return when (messageItem.type) {
            "timeline" -> 100000
            "object" -> getObjMessageType(messageItem)
            "user" -> if (messageItem.isSender()) 100021 else 100022
            "deleted" -> if (messageItem.isSender()) 100027 else 100028
            else -> -1
        }
    }

    /**
     * Each object kind has a sender and a receiver type chosen by isSender; an objType not listed
     * falls through to the sharing types.
     */
    private fun getObjMessageType(message: MessageItem): Int {
        return when (message.objType) {
            "user" -> if (message.isSender()) 100019 else 100020
            "emoji" -> if (message.isSender()) 100025 else 100026
            "image" -> if (message.isSender()) 100023 else 100024
            "app" -> if (message.isSender()) 100005 else 100006
            "game_invite" -> if (message.gameInvite.clientId == TapRelationInternal.clientId) {
                if (message.isSender()) 100001 else 100002
            } else {
                if (message.isSender()) 100029 else 100030
            }

            "team_invite" -> if (message.teamInvite.clientId == TapRelationInternal.clientId) {
                if (message.isSender()) 100003 else 100004
            } else {
                if (message.isSender()) 100029 else 100030
            }

            "topic" -> if (message.isSender()) 100007 else 100008
            "review" -> if (message.isSender()) 100013 else 100014
            "group" -> if (message.isSender()) 100015 else 100016
            else -> if (message.isSender()) 100017 else 100018
        }
    }

    @LayoutRes
    private fun getLayoutFromViewType(viewType: Int): Int {
        // Picks only the layout; view types without an entry, including -1, use
        // item_empty_message.
        return when (viewType) {
            100000 -> R.layout.item_timeline
            100021 -> R.layout.item_sender_text
            100022 -> R.layout.item_receiver_text
            100023 -> R.layout.item_sender_image
            100024 -> R.layout.item_receiver_image
            100025 -> R.layout.item_sender_emoji
            100026 -> R.layout.item_receiver_emoji
            100019 -> R.layout.item_sender_user
            100020 -> R.layout.item_receiver_user
            100005 -> R.layout.item_sender_game_detail
            100006 -> R.layout.item_receiver_game_detail
            100007 -> R.layout.item_sender_moment
            100008 -> R.layout.item_receiver_moment
            100013 -> R.layout.item_sender_review
            100014 -> R.layout.item_receiver_review
            100017 -> R.layout.item_sender_sharing
            100018 -> R.layout.item_receiver_sharing
            100015 -> R.layout.item_sender_forum
            100016 -> R.layout.item_receiver_forum
            100002 -> R.layout.item_receiver_game_invite
            100001 -> R.layout.item_sender_game_invite
            100003 -> R.layout.item_sender_team_invite
            100004 -> R.layout.item_receiver_team_invite
            100028 -> R.layout.item_receiver_deleted
            100027 -> R.layout.item_sender_deleted
            100029 -> R.layout.item_sender_default_invite
            100030 -> R.layout.item_receiver_default_invite
            else -> R.layout.item_empty_message
        }
    }

    /**
     * The message is captured at bind time, while itemPosition comes from the holder when the
     * event fires; the listener fields are also read at that moment.
     */
    override fun onBindViewHolder(holder: BaseMessageVH, position: Int) {
        val message = dataSet[position]
        holder.bindData(message, position)
        holder.bindLongClickListener { view, itemPosition ->
            onItemLongClickListener?.onItemLongClick(view, holder, message, itemPosition)
        }
        holder.bindMessageClickListener { view, itemPosition ->
            onItemClickListener?.onImageMessageClick(view, message, itemPosition)
        }
    }

    /**
     * Despite its name, it is wired through bindMessageClickListener for every holder type, and
     * each holder decides when to call it.
     */
    interface OnImageMessageClickListener {
        fun onImageMessageClick(view: View, message: MessageItem, position: Int)
    }

    /**
     * Receives the bound holder along with the message and the position the holder reports.
     */
    interface OnItemLongClickListener {
        fun onItemLongClick(view: View, viewHolder: BaseMessageVH, message: MessageItem, position: Int)
    }
}
