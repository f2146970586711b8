package com.taptap.sdk.relation.internal

import com.taptap.sdk.relation.internal.model.MessageItem
import java.util.concurrent.ConcurrentHashMap

/**
 * Messages kept locally while they are being sent, per conversation (the friend's sdkUserId), and
 * the ids of the sends still executing. TapRelationInternal.onInit prunes both; the cache is
 * handed out as the map's entries, whose setValue writes through.
 */
internal object MessageDataStore {

    private val cache = ConcurrentHashMap<String, List<MessageItem>>()

    val messageCache: List<MutableSet<MutableMap.MutableEntry<String, List<MessageItem>>>>
        @JvmName("messageCacheEntries") get() = listOf(cache.entries)

    val executingSet: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun getMessageCache() = messageCache

    fun setMessageCache(list: List<Set<Map.Entry<String, List<MessageItem>>>>) {
        list.forEach { entries -> entries.forEach { cache[it.key] = it.value } }
    }

    @Synchronized
    fun cacheMessage(conversationId: String, message: MessageItem) {
        cache[conversationId] = cache[conversationId].orEmpty() + message
    }

    @Synchronized
    fun removeMessage(messageId: String) {
        cache.keys.forEach { key -> cache.computeIfPresent(key) { _, list -> list.filter { it.messageId != messageId } } }
    }

    fun getConversationCache(conversationId: String): List<MessageItem> = cache[conversationId].orEmpty()

    fun clear() {
        cache.clear()
        executingSet.clear()
    }
}
