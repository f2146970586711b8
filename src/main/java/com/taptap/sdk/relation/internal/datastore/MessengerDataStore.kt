/*
 * Holds the relation module's in-memory state for the whole process: the friend list, the fan and
 * unread counts, drafts, the chatting friend's activity status and the emoji settings.
 * fetchFriendsList reads every page from RelationApi, marks each item's draft and publishes the
 * result through setFriends, which keeps cachedFriendsList and the friends flow in step. Later
 * updates change the cached items in place and send the same list instance again. A SharedFlow is
 * used, not a StateFlow, because a SharedFlow still emits when the list object is unchanged.
 * Drafts feed each item's hasDraft through updateFriend, and clear() resets all of this state.
 */
package com.taptap.sdk.relation.internal.datastore

import android.content.Context
import android.graphics.Bitmap
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.relation.internal.MessageDataStore
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.model.Emoji
import com.taptap.sdk.relation.internal.model.EmojiGroup
import com.taptap.sdk.relation.internal.model.FriendActivityStatus
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.relationApiScope
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

/**
 * The relation module's state: friends, counts, drafts and emoji. Conversations are keyed by the
 * friend's sdkUserId, for drafts and for MessageDataStore's local messages alike.
 */
internal object MessengerDataStore {

    /**
     * SharedPreferences file name. Only the recent-emoji list is stored in it.
     */
    private const val PREFS = "tap_relation"
    private const val KEY_RECENT_EMOJI = "recent_emoji"
    /**
     * Cap for addRecentUsedEmoji. When a new emoji is added to a full list, the oldest one falls
     * off the end.
     */
    private const val MAX_RECENT_EMOJI = 8
    /**
     * One day in seconds (86400), because message times are compared in seconds.
     */
    private const val MESSAGE_EXPIRE_S = 24L * 60 * 60

    /**
     * Fields are volatile or concurrent because the panel, the input fields and loaders read them
     * from different threads. A missing entry in bitmapMap means that emoji's image is not loaded
     * yet, so callers fall back to the URL or to the plain identifier.
     */
    class EmojiConfig {
        @Volatile
        var group: EmojiGroup = EmojiGroup()
        val bitmapMap: MutableMap<Long, Bitmap> = ConcurrentHashMap()
        @Volatile
        var recentUsed: List<Emoji> = emptyList()
    }

    /**
     * replay = 1 gives a new collector the latest list at once. The extra buffer lets setFriends'
     * tryEmit hand off up to 16 more pending values without suspending.
     */
    private val friends = MutableSharedFlow<List<FriendsListItem>>(replay = 1, extraBufferCapacity = 16)

    /** Every change re-emits, even when only an item's fields changed. */
    val friendsList: SharedFlow<List<FriendsListItem>> = friends

    /**
     * Synchronous snapshot of the last published list. Only setFriends replaces it, while
     * updateFriend and the status methods change its items in place.
     */
    @Volatile
    var cachedFriendsList: List<FriendsListItem> = emptyList()
        private set

    /** New fans. */
    val followCount = MutableStateFlow(0)
    val unreadMessageCount = MutableStateFlow(0)

    /** Emits the new alias after one was set. */
    val setAlias = MutableSharedFlow<String>(extraBufferCapacity = 16)
    /**
     * Replays the last status to new collectors until clear() resets the replay cache.
     */
    val chattingFriendActivityStatus = MutableSharedFlow<FriendActivityStatus>(replay = 1, extraBufferCapacity = 16)
    val emojiConfig = EmojiConfig()

    /**
     * Keyed by the friend's sdkUserId. An empty text is never stored, because setDraft removes the
     * key instead.
     */
    private val drafts = ConcurrentHashMap<String, String>()
    /**
     * Tracks the one fetch in flight, so that a refresh or clear() can cancel it.
     */
    private var fetchJob: Job? = null

    /**
     * Rebuilt from MessageDataStore on every read. If two entries share a key, associate keeps the
     * later value.
     */
    val localMessageCache: Map<String, List<MessageItem>>
        get() = MessageDataStore.getMessageCache().flatten().associate { it.key to it.value }

    fun fetchFriendsList(isRefresh: Boolean = false) {
        // Without isRefresh, a fetch already running is left alone. A refresh cancels it and
        // starts again from the first page.
        if (!isRefresh && fetchJob?.isActive == true) return
        fetchJob?.cancel()
        fetchJob = relationApiScope.launch {
            val all = mutableListOf<FriendsListItem>()
            // An empty cursor asks for the first page. The loop stops once the server returns an
            // empty nextPage.
            var page = ""
            do {
                // If any page fails, the whole fetch is abandoned. Pages already read are dropped
                // and the previously published list stays in place.
                val result = RelationApi.fetchFriendsList(page).getOrElse {
                    logInfo("fetchFriendsList failed: ${it.message}")
                    return@launch
                }
                all += result.list
                page = result.nextPage
            } while (page.isNotEmpty())
            // hasDraft is recomputed from the local drafts, since server items arrive without it.
            all.forEach { it.hasDraft = getDraft(it.user.sdkUserId).isNotEmpty() }
            // Makes currentChattingFriend the fresh list object itself. Later, updateFriend sees
            // item === current and applies a change only once.
            all.find { it.user.sdkUserId == TapRelationInternal.currentChattingFriend.user.sdkUserId }
                ?.let { TapRelationInternal.currentChattingFriend = it }
            setFriends(all)
        }
    }

    fun setFriends(list: List<FriendsListItem>) {
        // The cache is written before emitting, so a collector that reads cachedFriendsList sees
        // the new list.
        cachedFriendsList = list
        friends.tryEmit(list)
    }

    /**
     * Applies [change] to the friend's item (and to currentChattingFriend when it is another copy
     * of the same friend), then re-emits the list. Returns false for an unknown friend.
     */
    fun updateFriend(sdkUserId: String, change: (FriendsListItem) -> Unit): Boolean {
        val current = TapRelationInternal.currentChattingFriend
        // An empty id never matches, so a blank currentChattingFriend is never changed.
        if (sdkUserId.isNotEmpty() && current.user.sdkUserId == sdkUserId) change(current)
        val item = cachedFriendsList.find { it.user.sdkUserId == sdkUserId } ?: return false
        // If the chatting friend and the list item are separate copies, both are changed. If they
        // are the same object, as after fetchFriendsList, the change runs once. This matters for
        // changes that are not idempotent.
        if (item !== current) change(item)
        setFriends(cachedFriendsList)
        return true
    }

    fun removeFriend(sdkUserId: String) {
        // Builds a new list and leaves currentChattingFriend untouched, even when it is the
        // removed friend.
        setFriends(cachedFriendsList.filter { it.user.sdkUserId != sdkUserId })
    }

    fun getRecentUsedEmojiFromLocal() {
        // When nothing is saved, recentUsed keeps its current value. Unreadable JSON turns into an
        // empty list instead.
        val saved = prefs().getString(KEY_RECENT_EMOJI, null) ?: return
        emojiConfig.recentUsed = runCatching {
            TapJson.json.decodeFromString(ListSerializer(Emoji.serializer()), saved)
        }.getOrDefault(emptyList())
    }

    fun addRecentUsedEmoji(emoji: Emoji) {
        val list = (listOf(emoji) + emojiConfig.recentUsed.filter { it.id != emoji.id }).take(MAX_RECENT_EMOJI)
        emojiConfig.recentUsed = list
        // apply() writes to disk asynchronously, while the in-memory list is already updated.
        prefs().edit().putString(KEY_RECENT_EMOJI, TapJson.json.encodeToString(ListSerializer(Emoji.serializer()), list)).apply()
    }

    private fun prefs() = TapTapKit.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun clearActivityStatus() {
        // Each status is replaced by an empty one that keeps only the friend's id.
        cachedFriendsList.forEach { it.activityStatus = FriendActivityStatus(sdkUserId = it.user.sdkUserId) }
        // Nothing is emitted for an empty list. The chatting friend's status is still cleared on
        // the next line.
        if (cachedFriendsList.isNotEmpty()) setFriends(cachedFriendsList)
        chattingFriendActivityStatus.tryEmit(FriendActivityStatus())
    }

    fun updateActivityStatus(statuses: List<FriendActivityStatus>) {
        // If statuses repeats an id, associateBy keeps the last one.
        val byId = statuses.associateBy { it.sdkUserId }
        // Friends missing from statuses keep their previous status.
        cachedFriendsList.forEach { item -> byId[item.user.sdkUserId]?.let { item.activityStatus = it } }
        setFriends(cachedFriendsList)
        // Handled separately because currentChattingFriend may not be one of the cached items.
        byId[TapRelationInternal.currentChattingFriend.user.sdkUserId]?.let {
            TapRelationInternal.currentChattingFriend.activityStatus = it
            chattingFriendActivityStatus.tryEmit(it)
        }
    }

    /** Drops local messages older than a day (message times are in seconds). */
    fun removeMessageAtExpiredTime() {
        // Example: at 100000 s the deadline is 13600, so a message with time 13600 stays and one
        // with 13599 is dropped. Entries are replaced in MessageDataStore's own cache.
        val deadline = System.currentTimeMillis() / 1000 - MESSAGE_EXPIRE_S
        MessageDataStore.getMessageCache().flatten().forEach { entry ->
            entry.setValue(entry.value.filter { it.time >= deadline })
        }
    }

    /**
     * A snapshot of (friend id, text) pairs taken while the map may still change.
     */
    fun getCachedDraftMessage(): List<Pair<String, String>> = drafts.map { it.key to it.value }

    fun clearDraftByConversationId(conversationId: String) {
        drafts.remove(conversationId)
        // The conversation id is the friend's sdkUserId, the same key that setDraft uses.
        updateFriend(conversationId) { it.hasDraft = false }
    }

    fun getDraft(friendSdkUserId: String): String = drafts[friendSdkUserId].orEmpty()

    fun setDraft(friendSdkUserId: String, text: String) {
        // Clearing the text removes the key, so getDraft then returns "" and hasDraft becomes
        // false.
        if (text.isEmpty()) drafts.remove(friendSdkUserId) else drafts[friendSdkUserId] = text
        updateFriend(friendSdkUserId) { it.hasDraft = text.isNotEmpty() }
    }

    /** Forgets the account's data: friends, counts, drafts and local messages. */
    fun clear() {
        // Cancelled first, so a fetch in flight cannot republish the previous friends after the
        // reset.
        fetchJob?.cancel()
        setFriends(emptyList())
        followCount.value = 0
        unreadMessageCount.value = 0
        drafts.clear()
        MessageDataStore.clear()
        // New collectors then receive no status until a new one is emitted.
        chattingFriendActivityStatus.resetReplayCache()
    }
}
