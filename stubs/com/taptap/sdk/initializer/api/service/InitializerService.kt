/*
 * Stand-in for the SDK initializer's service (com.taptap.sdk.initializer): the game's settings
 * from init (client id, region) and from the server's game config (GET /sdk/v1/config), which is
 * fetched once in the background from init on; the getters wait for it (at most 5 s).
 */
package com.taptap.sdk.initializer.api.service

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.TapNetApi
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

interface InitializerService {
    val clientId: String
    val region: RegionType

    fun getRelationActivityLoopInterval(): Long

    /** [kind] "uri" (app link) or "browser" (web page). */
    fun getRelationUrl(kind: String): String?

    fun getRelationAddFriendUrl(): String?

    fun getRelationNotificationUrl(): String?

    fun getAppId(): Any?
}

@Serializable
internal class GameConfig(
    @SerialName("app_id") val appId: String? = null,
    val relation: RelationConfig = RelationConfig(),
)

@Serializable
internal class RelationConfig(
    @SerialName("activity_loop_interval") val activityLoopInterval: Long = DEFAULT_LOOP_INTERVAL,
    val uri: String? = null,
    val browser: String? = null,
    @SerialName("add_friend") val addFriend: String? = null,
    val notification: String? = null,
)

private const val DEFAULT_LOOP_INTERVAL = 5L * 60 * 1000

internal class LocalInitializerService(
    override val clientId: String,
    override val region: RegionType,
) : InitializerService {

    private val config = FutureTask { fetchConfig() }.also { Thread(it, "tap-config").start() }

    private fun fetchConfig(): GameConfig = runBlocking {
        val request = TapNetApi().get("/sdk/v1/config").addQuery("client_id", clientId)
        TapHttpCall(
            request,
            TapHttpParser.SdkDefaultParser { TapJson.json.decodeFromJsonElement(GameConfig.serializer(), it) },
            TapHttpRetry.SdkDefault(request.backoffHandler),
        ).enqueueResult().getOrElse {
            TapLogger.loge("Initializer", "game config not loaded", it)
            GameConfig()
        }
    }

    private val relation: RelationConfig
        get() = current().relation

    private fun current(): GameConfig = runCatching { config.get(5, TimeUnit.SECONDS) }.getOrDefault(GameConfig())

    override fun getRelationActivityLoopInterval() = relation.activityLoopInterval

    override fun getRelationUrl(kind: String) = when (kind) {
        "uri" -> relation.uri
        "browser" -> relation.browser
        else -> null
    }

    override fun getRelationAddFriendUrl() = relation.addFriend

    override fun getRelationNotificationUrl() = relation.notification

    override fun getAppId(): Any? = current().appId
}
