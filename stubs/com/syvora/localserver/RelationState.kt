/*
 * Part of the local server stand-in (see LocalServer): the in-memory state of one signed-in user
 * ("me") and the users around them, seeded from a JSON file, and the JSON the relation API
 * answers with. [images] is the URL that the seed's image file names are served under.
 */
package com.syvora.localserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

internal class User(
    val sdkUserId: String,
    val openId: String,
    val unionId: String,
    val name: String,
    val avatar: String,
    val statusType: Int,
    val statusText: String,
)

internal class ChatMessage(
    val seq: Long,
    val friendId: String,
    val fromMe: Boolean,
    val type: String,
    val objType: String,
    val text: String,
    val time: Long,
    val sendMessageId: String,
    val objectFields: JsonObject,
    var unread: Boolean,
)

/** A refusal: [code] is both the HTTP status and the error body's code. */
internal class ApiError(val code: Int, val msg: String) : Exception(msg)

internal class RelationState(seed: JsonObject, images: String) {

    val app: JsonObject = seed.obj("app")
    var clientId: String = app.str("client_id")
    val me: User = user(seed.obj("me"))
    val users = LinkedHashMap<String, User>()
    val following = LinkedHashSet<String>()
    val followers = LinkedHashMap<String, Long>()
    val newFans = LinkedHashSet<String>()
    val messages = ArrayList<ChatMessage>()
    val muted = HashSet<String>()
    val aliases = HashMap<String, String>()
    var bannerNotice = seed["banner_notice"]?.jsonPrimitive?.boolean ?: true
    val quickMessages: JsonArray = seed["quick_messages"]?.jsonArray ?: JsonArray(emptyList())
    val emoji = JsonArray(seed["emoji"]?.jsonArray.orEmpty().map { group ->
        JsonObject(group.jsonObject + ("emoji" to JsonArray(group.jsonObject["emoji"]?.jsonArray.orEmpty().map {
            JsonObject(it.jsonObject + ("image" to buildJsonObject { put("url", images + it.jsonObject.obj("image").str("url")) }))
        })))
    })
    val momentUnread = seed.obj("moment")["unread_count"]?.jsonPrimitive?.int ?: 0
    private var nextSeq = 1L

    init {
        val now = nowSeconds()
        seed["users"]?.jsonArray?.forEach { users[it.jsonObject.str("sdk_user_id")] = user(it.jsonObject) }
        seed.strings("following").forEach { following += it }
        seed.strings("followers").forEach { followers[it] = now - 86400 }
        seed.strings("new_fans").forEach { followers[it] = now; newFans += it }
        seed.strings("muted").forEach { muted += it }
        seed.obj("aliases").forEach { (id, alias) -> aliases[id] = alias.jsonPrimitive.content }
        seed["messages"]?.jsonArray?.map { it.jsonObject }?.sortedByDescending { it["ago"]?.jsonPrimitive?.long ?: 0 }
            ?.forEach {
                val fromMe = it["from_me"]?.jsonPrimitive?.boolean ?: false
                val time = now - (it["ago"]?.jsonPrimitive?.long ?: 0)
                val unread = it["unread"]?.jsonPrimitive?.boolean ?: false
                // A message with "image" (a file name) is an image object; else a text.
                if (it.str("image").isEmpty()) addText(it.str("with"), fromMe, it.str("text"), time, unread = unread)
                else add(it.str("with"), fromMe, "object", "image", it.str("text"), time, "", buildJsonObject {
                    putJsonObject("sharing") { putJsonObject("image") { put("url", images + it.str("image")) } }
                }, unread)
            }
    }

    fun isFriend(id: String) = id in following && id in followers

    fun friend(id: String): User =
        users[id]?.takeIf { isFriend(id) } ?: throw ApiError(404, "not a friend: $id")

    /** A known user by sdk_user_id or open_id. */
    fun findUser(id: String): User =
        users[id] ?: users.values.firstOrNull { it.openId == id } ?: throw ApiError(404, "no user $id")

    fun addText(friendId: String, fromMe: Boolean, text: String, time: Long = nowSeconds(), sendMessageId: String = "", unread: Boolean = !fromMe) =
        add(friendId, fromMe, "user", "", text, time, sendMessageId, JsonObject(emptyMap()), unread)

    fun add(
        friendId: String, fromMe: Boolean, type: String, objType: String, text: String, time: Long,
        sendMessageId: String, objectFields: JsonObject, unread: Boolean,
    ) = ChatMessage(nextSeq++, friendId, fromMe, type, objType, text, time, sendMessageId, objectFields, unread)
        .also { messages += it }

    fun thread(id: String) = messages.filter { it.friendId == id }

    fun unreadCount(id: String) = thread(id).count { it.unread }

    // ---- JSON in the shapes of the relation models ----

    fun userJson(user: User) = buildJsonObject {
        put("sdk_user_id", user.sdkUserId)
        put("name", user.name)
        put("alias", aliases[user.sdkUserId].orEmpty())
        put("avatar", user.avatar)
    }

    fun statusJson(user: User) = buildJsonObject {
        putJsonObject("label") {
            put("type", user.statusType)
            put("text", user.statusText)
        }
        put("sdk_user_id", user.sdkUserId)
    }

    fun threadJson(user: User) = buildJsonObject {
        put("name", aliases[user.sdkUserId] ?: user.name)
        put("avatar", user.avatar)
        put("activity_status", statusJson(user))
        put("is_mute", user.sdkUserId in muted)
        put("thread_id", "t-${user.sdkUserId}")
        put("thread_type", "user")
    }

    fun messageJson(message: ChatMessage) = buildJsonObject {
        val sender = if (message.fromMe) me else users.getValue(message.friendId)
        put("message_id", "m${message.seq}")
        put("id", message.seq)
        put("send_message_id", message.sendMessageId)
        put("type", message.type)
        put("obj_type", message.objType)
        put("time", message.time)
        put("summary", message.text)
        putJsonObject("sender") {
            put("id", sender.sdkUserId)
            put("name", sender.name)
            put("avatar", sender.avatar)
            put("type", "user")
        }
        putJsonObject("contents") { put("text", message.text) }
        message.objectFields.forEach { (key, value) -> put(key, value) }
    }

    fun friendItemJson(user: User) = buildJsonObject {
        put("user", userJson(user))
        put("activity_status", statusJson(user))
        put("created_time", followers.getValue(user.sdkUserId))
        putJsonObject("message_inbox_info") {
            put("is_mute", user.sdkUserId in muted)
            put("unread_count", unreadCount(user.sdkUserId))
        }
    }

    fun applyItemJson(user: User) = buildJsonObject {
        put("info", userJson(user))
        put("created_time", followers.getValue(user.sdkUserId))
        put("is_new", user.sdkUserId in newFans)
    }

    private fun user(json: JsonObject) = User(
        sdkUserId = json.str("sdk_user_id"),
        openId = json.str("open_id"),
        unionId = json.str("union_id"),
        name = json.str("name"),
        avatar = json.str("avatar"),
        statusType = json.obj("status")["type"]?.jsonPrimitive?.int ?: 0,
        statusText = json.obj("status").str("text"),
    )
}

internal fun nowSeconds() = System.currentTimeMillis() / 1000

internal fun JsonObject.obj(key: String): JsonObject = this[key] as? JsonObject ?: JsonObject(emptyMap())

internal fun JsonObject.str(key: String): String = (this[key] as? JsonPrimitive)?.content.orEmpty()

internal fun JsonObject.strings(key: String): List<String> =
    (this[key] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()

