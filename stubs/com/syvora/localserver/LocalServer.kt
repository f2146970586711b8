/*
 * Local server stand-in for what the project's code reaches over the network: the relation HTTP
 * API (RelationApi), the moment notice request (NoticeUtils), the game config (InitializerService),
 * the profile page (TapTapProfile), image files and the IM push channel (ImChannel). State is in
 * memory, seeded from a JSON file (examples/relation-seed.json shows the format). It binds 127.0.0.1
 * on free ports and points the kit's HTTP base URL (system property "taptap.http.base") at itself.
 * The seed names images (an image message's "image", an emoji's "image":{"url"}) by the names of
 * files beside it, which the server serves at /images/<name> and gives out as its own URLs.
 *
 * Every answer is the envelope {"success":true,"now":<s>,"data":DATA}; a refusal has an HTTP
 * status >= 400 and {"success":false,"now":<s>,"data":{"code":Int,"msg":String,"error":String}}.
 * /relation/ calls need "Authorization: Bearer <kid>" (TapHttpCall sends it when signed in), else
 * 401. Times are seconds. Lists page with "next_page"/"prev_page" cursors ("" = no more).
 *
 * GET  /sdk/v1/config?client_id=       {"app_id","relation":{"activity_loop_interval"(ms),"uri","browser","add_friend","notification"}}
 * GET  /feed/v1/reminder-with-user?client_id=   NoticeInfo {"unread_count"}
 * GET  /profile?open_id=&union_id=     an HTML page naming the user
 * GET  /images/<name>                  the file <name> beside the seed file
 * GET  /relation/v1/me                 SdkAccountResponse {"user":{"sdk_user_id","name","alias","avatar"}}
 * GET  /relation/v1/im-token           MessengerToken {"jwt","svc","url"(ws://...)}
 * GET  /relation/v1/friends?next_page=&limit=20   FriendsList {"list":[FriendsListItem],"next_page"}
 *      FriendsListItem {"user":SdkFriendsInfo,"activity_status":FriendActivityStatus,"created_time",
 *      "message_inbox_info":{"is_mute","unread_count"}}, newest conversation first
 *      FriendActivityStatus {"label":{"type"(1 playing, 2 online, 0 none),"text"},"sdk_user_id"}
 * GET  /relation/v1/messages?sdk_user_id=&prev_page=&limit=20   ChatMessageList {"thread":MessageThread,
 *      "list":[MessageItem] oldest first,"next_page":"","prev_page": cursor of older messages}
 *      MessageItem {"message_id","id","send_message_id","type"("user" text,"object"),"obj_type",
 *      "time","summary","sender":{"id"(sdk_user_id; mine = me's),"name","avatar","type":"user"},
 *      "contents":{"text"}, objects also "game_invite"/"team_invite":MessageInviteInfo or "sharing"}
 *      MessageThread {"name","avatar","activity_status","is_mute","thread_id","thread_type":"user"}
 * POST /relation/v1/messages/send {"sdk_user_id","send_message_id","contents":{"text"}}
 *      SendMessageResult {"message":MessageItem,"sendId"}; IM SEND_RESPONSE RealtimeSendMessage {"thread","message"}
 * POST /relation/v1/messages/share {"sdk_user_ids":[..],"send_message_id","text"?,"message_params":
 *      {"obj_type"("game_invite"|"team_invite"|other),"obj_id","extra":{"team_id"}}}
 *      SendSharingMessageResult {"list":[MessageItem],"sendId"}; IM SEND_RESPONSE per message.
 *      An invite's "schema" is "tds<client_id>://invite_game?open_id=&union_id=" (invite_team adds &team_id=)
 * POST /relation/v1/messages/delete {"sdk_user_id","message_ids":[..]}        {}
 * POST /relation/v1/messages/clear-unread {"sdk_user_id"}   {}; IM CLEAR_UNREAD_SYNC {"sender_type":"user","sender_id"}
 * GET  /relation/v1/unread-count       {"unread_message_count","new_fans_count"}
 * POST /relation/v1/mark-as-read MarkAsReadRequest {"type"}  {} (new fans seen); IM CLEAR_FOLLOW_SYNC {"types":[1]}
 * GET  /relation/v1/activity-status?sdk_user_ids=a,b (all friends when absent)
 *      LoopFriendsActivityStatusList {"list":[{"sdk_user_id","activity_status"}],"next_page":""}
 * POST /relation/v1/alias AliasRequest {"alias","sdk_user_id"}   {}
 * POST /relation/v1/mute {"sdk_user_id","is_mute"}   {}; IM NOTIFICATION_MUTE_SYNC RealtimeMuteMessage
 * POST /relation/v1/follow UserFollowRequest {"sdk_user_id"}   {}; IM NEW_FRIEND {"friend_user_id"} when mutual
 * POST /relation/v1/unfollow UserUnfollowRequest {"sdk_user_id"}   {}
 * GET  /relation/v1/apply-list?next_page=&limit=20   FriendsApplyList {"list":[{"info":SdkUserInfo,
 *      "created_time","is_new"}],"next_page"}: followers not followed back, newest first
 * GET  /relation/v1/notification-setting   UserSettingResponse {"banner_notice"}
 * POST /relation/v1/notification-setting {"banner_notice"}   UserSettingResponse
 * GET  /relation/v1/emoji              EmojiGroup {"list": the seed's "emoji", image names as URLs}
 * GET  /relation/v1/quick-messages     QuickMessageList {"list": the seed's "quick_messages"}
 *
 * Pushes from the other side (the host example's "friend" lines): friendSays (NEW_MESSAGE
 * RealtimeChatMessage {"thread","message","banner_setting"}), friendFollows (USER_FOLLOW_RESPONSE
 * RealtimeFollowMessage, plus NEW_FRIEND when mutual), friendMutes (NOTIFICATION_MUTE_SYNC).
 */
package com.syvora.localserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.taptap.sdk.bifrost.internal.cmd.BizServiceCmd
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.TapNetApi
import com.taptap.sdk.kit.internal.json.TapJson
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

object LocalServer {

    private class Call(val query: Map<String, String>, val body: JsonObject)

    private lateinit var state: RelationState
    private lateinit var seedDir: File
    private var http: HttpServer? = null
    private var im: ImChannel? = null
    private val routes = HashMap<String, (Call) -> JsonElement>()

    /** Starts the server on the seed file and returns its base URL. */
    @JvmStatic
    fun start(seedFile: String): String {
        stop()
        im = ImChannel().apply { startAndWait() }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val base = "http://127.0.0.1:${server.address.port}"
        seedDir = File(seedFile).absoluteFile.parentFile
        state = RelationState(TapJson.json.parseToJsonElement(File(seedFile).readText()).jsonObject, "$base/images/")
        server.createContext("/") { handle(it) }
        server.executor = Executors.newCachedThreadPool { Thread(it, "local-server").apply { isDaemon = true } }
        server.start()
        http = server
        System.setProperty(TapNetApi.BASE_URL_PROPERTY, base)
        TapLogger.logi(TAG, "serving $seedFile at $base, IM at ${im?.url}")
        return base
    }

    @JvmStatic
    fun stop() {
        http?.stop(0)
        im?.stop()
        http = null
        im = null
    }

    /** A friend (sdk_user_id or open_id) sends me a text message. */
    @JvmStatic
    fun friendSays(id: String, text: String) = synchronized(state) {
        val friend = state.friend(state.findUser(id).sdkUserId)
        val message = state.addText(friend.sdkUserId, fromMe = false, text = text)
        push(BizServiceCmd.CHAT_SERVICE_CMD_NEW_MESSAGE, buildJsonObject {
            put("thread", state.threadJson(friend))
            put("message", state.messageJson(message))
            put("banner_setting", state.bannerNotice)
        })
    }

    /** A user (sdk_user_id or open_id) follows me; if I follow them, we become friends. */
    @JvmStatic
    fun friendFollows(id: String) = synchronized(state) {
        val user = state.findUser(id)
        if (user.sdkUserId !in state.followers) {
            state.followers[user.sdkUserId] = nowSeconds()
            state.newFans += user.sdkUserId
        }
        val mutual = state.isFriend(user.sdkUserId)
        push(BizServiceCmd.USER_SERVICE_CMD_USER_FOLLOW_RESPONSE, buildJsonObject {
            put("follow_source", "sdk")
            put("follower_id", user.sdkUserId)
            put("follower_name", user.name)
            put("follower_avatar", user.avatar)
            put("follower_medium_avatar", user.avatar)
            put("client_id", state.clientId)
            put("follow_status", if (mutual) 2 else 1)
            put("user_setting_enabled", state.bannerNotice)
        })
        if (mutual) push(BizServiceCmd.USER_SERVICE_CMD_NEW_FRIEND_RESPONSE, buildJsonObject { put("friend_user_id", user.sdkUserId) })
    }

    /** My conversation with a friend gets muted (or unmuted) elsewhere; the change syncs here. */
    @JvmStatic
    fun friendMutes(id: String, mute: Boolean) = synchronized(state) {
        setMute(state.findUser(id).sdkUserId, mute)
    }

    private fun push(cmd: BizServiceCmd, payload: JsonElement) {
        im?.push(cmd, payload)
    }

    private fun setMute(id: String, mute: Boolean) {
        if (mute) state.muted += id else state.muted -= id
        push(BizServiceCmd.CHAT_SERVICE_CMD_NOTIFICATION_MUTE_SYNC, buildJsonObject {
            put("is_mute", mute)
            put("sender_type", "user")
            put("sender_id", id)
        })
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val (status, bytes, type) = try {
            if (path == "/profile") {
                Triple(200, profilePage(query(exchange)).toByteArray(), "text/html; charset=utf-8")
            } else if (path.startsWith("/images/")) {
                val name = path.removePrefix("/images/")
                val file = File(seedDir, name).takeIf { '/' !in name && it.isFile } ?: throw ApiError(404, "no image $name")
                Triple(200, file.readBytes(), URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream")
            } else {
                val route = routes["${exchange.requestMethod} $path"] ?: throw ApiError(404, "no route $path")
                if (path.startsWith("/relation/") &&
                    exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ").isNullOrBlank()
                ) {
                    throw ApiError(401, "not_logged_in")
                }
                val bodyText = exchange.requestBody.readBytes().decodeToString()
                val body = if (bodyText.isBlank()) JsonObject(emptyMap()) else TapJson.json.parseToJsonElement(bodyText).jsonObject
                val data = synchronized(state) { route(Call(query(exchange), body)) }
                Triple(200, envelope(true, data).toByteArray(), JSON)
            }
        } catch (e: ApiError) {
            Triple(e.code, envelope(false, error(e.code, e.msg)).toByteArray(), JSON)
        } catch (e: Exception) {
            TapLogger.loge(TAG, "$path failed", e)
            Triple(400, envelope(false, error(400, e.toString())).toByteArray(), JSON)
        }
        TapLogger.logd(TAG, "${exchange.requestMethod} $path -> $status")
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun envelope(success: Boolean, data: JsonElement) = buildJsonObject {
        put("success", success)
        put("now", nowSeconds())
        put("data", data)
    }.toString()

    private fun error(code: Int, msg: String) = buildJsonObject {
        put("code", code)
        put("msg", msg)
        put("error", msg)
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore("=")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

    private fun profilePage(query: Map<String, String>): String = synchronized(state) {
        val openId = query["open_id"].orEmpty()
        val user = state.users.values.firstOrNull { it.openId == openId } ?: state.me.takeIf { it.openId == openId }
        "<html><body><h1>${user?.name ?: openId}</h1></body></html>"
    }

    private fun route(method: String, path: String, handler: (Call) -> JsonElement) {
        routes["$method $path"] = handler
    }

    private val empty = JsonObject(emptyMap())

    private fun Call.q(key: String) = query[key].orEmpty()

    private fun Call.b(key: String) = body.str(key).ifEmpty { throw ApiError(400, "missing $key") }

    private fun <T> page(items: List<T>, call: Call, json: (T) -> JsonElement) = buildJsonObject {
        val from = call.q("next_page").toIntOrNull() ?: 0
        val limit = call.q("limit").toIntOrNull() ?: 20
        val shown = items.drop(from).take(limit)
        put("list", JsonArray(shown.map(json)))
        put("next_page", if (from + shown.size < items.size) "${from + shown.size}" else "")
    }

    private fun sent(message: ChatMessage): JsonElement {
        val json = state.messageJson(message)
        push(BizServiceCmd.CHAT_SERVICE_CMD_SEND_RESPONSE, buildJsonObject {
            put("thread", state.threadJson(state.users.getValue(message.friendId)))
            put("message", json)
        })
        return json
    }

    private fun inviteJson(kind: String, extra: JsonObject) = buildJsonObject {
        val link = StringBuilder("tds${state.clientId}://$kind?open_id=${state.me.openId}&union_id=${state.me.unionId}")
        if (kind == "invite_team") link.append("&team_id=").append(extra.str("team_id"))
        put("client_id", state.clientId)
        put("app_id", state.app.str("app_id").toLongOrNull() ?: 0L)
        put("title", state.app.str("title"))
        put("description", state.app.str("description"))
        put("schema", link.toString())
    }

    init {
        route("GET", "/sdk/v1/config") { call ->
            if (call.q("client_id").isNotEmpty()) state.clientId = call.q("client_id")
            buildJsonObject {
                put("app_id", state.app.str("app_id"))
                put("relation", state.app.obj("relation"))
            }
        }
        route("GET", "/feed/v1/reminder-with-user") { buildJsonObject { put("unread_count", state.momentUnread) } }
        route("GET", "/relation/v1/me") { buildJsonObject { put("user", state.userJson(state.me)) } }
        route("GET", "/relation/v1/im-token") {
            val token = UUID.randomUUID().toString()
            im!!.tokens += token
            buildJsonObject {
                put("jwt", token)
                put("svc", "chat")
                put("url", im!!.url)
            }
        }
        route("GET", "/relation/v1/friends") { call ->
            val friends = state.users.values.filter { state.isFriend(it.sdkUserId) }.sortedWith(
                compareByDescending<User> { state.thread(it.sdkUserId).maxOfOrNull { m -> m.time } ?: 0L }
                    .thenByDescending { state.followers[it.sdkUserId] }
            )
            page(friends, call) { state.friendItemJson(it) }
        }
        route("GET", "/relation/v1/messages") { call ->
            val friend = state.friend(call.q("sdk_user_id"))
            val before = call.q("prev_page").toLongOrNull() ?: Long.MAX_VALUE
            val older = state.thread(friend.sdkUserId).filter { it.seq < before }
            val shown = older.takeLast(call.q("limit").toIntOrNull() ?: 20)
            buildJsonObject {
                put("thread", state.threadJson(friend))
                put("list", JsonArray(shown.map { state.messageJson(it) }))
                put("next_page", "")
                put("prev_page", if (shown.size < older.size) "${shown.first().seq}" else "")
            }
        }
        route("POST", "/relation/v1/messages/send") { call ->
            val friend = state.friend(call.b("sdk_user_id"))
            val text = call.body.obj("contents").str("text").ifBlank { throw ApiError(400, "empty message") }
            val sendId = call.body.str("send_message_id")
            val message = state.addText(friend.sdkUserId, fromMe = true, text = text, sendMessageId = sendId)
            buildJsonObject {
                put("message", sent(message))
                put("sendId", sendId)
            }
        }
        route("POST", "/relation/v1/messages/share") { call ->
            val params = call.body.obj("message_params")
            val objType = params.str("obj_type")
            val sendId = call.body.str("send_message_id")
            val friends = call.body.strings("sdk_user_ids").map { state.friend(it) }
            if (friends.isEmpty()) throw ApiError(400, "missing sdk_user_ids")
            val fields = when (objType) {
                "game_invite" -> buildJsonObject { put("game_invite", inviteJson("invite_game", params.obj("extra"))) }
                "team_invite" -> buildJsonObject { put("team_invite", inviteJson("invite_team", params.obj("extra"))) }
                else -> buildJsonObject {
                    putJsonObject("sharing") {
                        put("title", state.app.str("title"))
                        put("message_params", params)
                    }
                }
            }
            val list = buildJsonArray {
                friends.forEach { friend ->
                    val time = nowSeconds()
                    add(sent(state.add(friend.sdkUserId, true, "object", objType, state.app.str("title"), time, sendId, fields, false)))
                    call.body.str("text").takeIf { it.isNotBlank() }?.let {
                        add(sent(state.addText(friend.sdkUserId, fromMe = true, text = it, time = time, sendMessageId = sendId)))
                    }
                }
            }
            buildJsonObject {
                put("list", list)
                put("sendId", sendId)
            }
        }
        route("POST", "/relation/v1/messages/delete") { call ->
            val friend = state.friend(call.b("sdk_user_id"))
            val ids = call.body.strings("message_ids").toSet()
            state.messages.removeAll { it.friendId == friend.sdkUserId && "m${it.seq}" in ids }
            empty
        }
        route("POST", "/relation/v1/messages/clear-unread") { call ->
            val friend = state.friend(call.b("sdk_user_id"))
            state.thread(friend.sdkUserId).forEach { it.unread = false }
            push(BizServiceCmd.CHAT_SERVICE_CMD_CLEAR_UNREAD_SYNC, buildJsonObject {
                put("sender_type", "user")
                put("sender_id", friend.sdkUserId)
            })
            empty
        }
        route("GET", "/relation/v1/unread-count") {
            buildJsonObject {
                put("unread_message_count", state.messages.count { it.unread && state.isFriend(it.friendId) })
                put("new_fans_count", state.newFans.size)
            }
        }
        route("POST", "/relation/v1/mark-as-read") { call ->
            call.b("type")
            state.newFans.clear()
            push(BizServiceCmd.CHAT_SERVICE_CMD_CLEAR_FOLLOW_SYNC, buildJsonObject { put("types", buildJsonArray { add(JsonPrimitive(1)) }) })
            empty
        }
        route("GET", "/relation/v1/activity-status") { call ->
            val ids = call.q("sdk_user_ids").split(",").filter { it.isNotBlank() }
                .ifEmpty { state.users.keys.filter { state.isFriend(it) } }
            buildJsonObject {
                put("list", JsonArray(ids.mapNotNull { state.users[it] }.map { user ->
                    buildJsonObject {
                        put("sdk_user_id", user.sdkUserId)
                        put("activity_status", state.statusJson(user))
                    }
                }))
                put("next_page", "")
            }
        }
        route("POST", "/relation/v1/alias") { call ->
            val friend = state.friend(call.b("sdk_user_id"))
            val alias = call.body.str("alias").trim()
            if (alias.isEmpty()) state.aliases -= friend.sdkUserId else state.aliases[friend.sdkUserId] = alias
            empty
        }
        route("POST", "/relation/v1/mute") { call ->
            val friend = state.friend(call.b("sdk_user_id"))
            setMute(friend.sdkUserId, call.body["is_mute"]?.jsonPrimitive?.boolean ?: throw ApiError(400, "missing is_mute"))
            empty
        }
        route("POST", "/relation/v1/follow") { call ->
            val user = state.findUser(call.b("sdk_user_id"))
            state.following += user.sdkUserId
            state.newFans -= user.sdkUserId
            if (state.isFriend(user.sdkUserId)) {
                push(BizServiceCmd.USER_SERVICE_CMD_NEW_FRIEND_RESPONSE, buildJsonObject { put("friend_user_id", user.sdkUserId) })
            }
            empty
        }
        route("POST", "/relation/v1/unfollow") { call ->
            state.following -= state.findUser(call.b("sdk_user_id")).sdkUserId
            empty
        }
        route("GET", "/relation/v1/apply-list") { call ->
            val fans = state.followers.keys.filter { it !in state.following }
                .sortedByDescending { state.followers[it] }.mapNotNull { state.users[it] }
            page(fans, call) { state.applyItemJson(it) }
        }
        route("GET", "/relation/v1/notification-setting") { buildJsonObject { put("banner_notice", state.bannerNotice) } }
        route("POST", "/relation/v1/notification-setting") { call ->
            state.bannerNotice = call.body["banner_notice"]?.jsonPrimitive?.boolean ?: throw ApiError(400, "missing banner_notice")
            buildJsonObject { put("banner_notice", state.bannerNotice) }
        }
        route("GET", "/relation/v1/emoji") { buildJsonObject { put("list", state.emoji) } }
        route("GET", "/relation/v1/quick-messages") { buildJsonObject { put("list", state.quickMessages) } }
    }

    private const val TAG = "LocalServer"
    private const val JSON = "application/json; charset=utf-8"
}
