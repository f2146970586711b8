package com.taptap.sdk.relation.internal

import com.taptap.sdk.relation.internal.model.MessageItem

/**
 * Runs message sends: the local message stays in MessageDataStore while its send executes, and
 * is released once the result (HTTP reply or IM send response) has been handed on.
 */
internal object MediaSendManager {

    fun checkIsExecuting(messageId: String): Boolean = MessageDataStore.executingSet.contains(messageId)

    /** message.messageId is the local id until the server's message replaces it. */
    fun begin(conversationId: String, message: MessageItem) {
        MessageDataStore.executingSet.add(message.messageId)
        MessageDataStore.cacheMessage(conversationId, message)
    }

    /** Returns false when the send was already finished (by the other result path). */
    fun finish(localId: String): Boolean {
        val wasExecuting = MessageDataStore.executingSet.remove(localId)
        MessageDataStore.removeMessage(localId)
        return wasExecuting
    }
}
