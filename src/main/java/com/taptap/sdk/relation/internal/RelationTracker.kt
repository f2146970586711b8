/*
 * Builds tracking records and only queues them in TrackEndpoint.tracker; nothing is sent until
 * that tracker is flushed. API events use the outcome as the action and sdk_api as the object
 * type, with the api name and session id in args. Clicks and views put their properties in ctx and
 * extras in extra, with empty args. Page events use the page id and put timing in args.
 */
package com.taptap.sdk.relation.internal

/**
 * Tracking of the relation module: API calls (start/success/fail with a session id) and UI
 * events, reported as the leaderboard's events are (page, object_type, ctx, extra, args).
 */
internal object RelationTracker {

    fun trackStart(api: String, sessionId: String) = trackApi("start", api, sessionId)

    fun trackSuccess(api: String, sessionId: String) = trackApi("success", api, sessionId)

    /**
     * Every failure carries error_code -1 with the given message.
     */
    fun trackFail(api: String, sessionId: String, msg: String) =
        trackApi("fail", api, sessionId, mapOf("error_code" to "-1", "error_msg" to msg))

    private fun trackApi(action: String, api: String, sessionId: String, more: Map<String, String> = emptyMap()) {
        // more is merged last, so a key named api or session_id in it would replace those values.
        track(action, "", "sdk_api", mutableMapOf(), mutableMapOf("api" to api, "session_id" to sessionId).apply { putAll(more) }, mutableMapOf())
    }

    fun track(
        action: String,
        page: String,
        objectType: String,
        ctx: MutableMap<String, String>,
        args: MutableMap<String, String>,
        extras: MutableMap<String, String>,
    ) {
        // Empty strings and maps are left out instead of sent empty. For example, trackStart("x",
        // "s") queues only object_type sdk_api and args, as the JSON text of api x and session_id
        // s.
        val values = HashMap<String, String?>()
        if (page.isNotEmpty()) values["page"] = page
        if (objectType.isNotEmpty()) values["object_type"] = objectType
        if (ctx.isNotEmpty()) values["ctx"] = TrackEndpoint.toJsonString(ctx)
        if (extras.isNotEmpty()) values["extra"] = TrackEndpoint.toJsonString(extras)
        if (args.isNotEmpty()) values["args"] = TrackEndpoint.toJsonString(args)
        TrackEndpoint.tracker.add(action, values)
    }

    /** Positional and `parentPageId/id/prop/ext` calls. */
    fun click(
        parentPageId: String,
        id: String,
        prop: Map<String, String> = emptyMap(),
        ext: Map<String, String> = emptyMap(),
    ) = element("click", parentPageId, id, prop, ext)

    /** `pageId/objectType/params` calls. */
    fun click(pageId: String, objectType: String, params: Map<String, String> = emptyMap()) =
        element("click", pageId, objectType, params, emptyMap())

    fun view(
        parentPageId: String,
        id: String,
        prop: Map<String, String> = emptyMap(),
        ext: Map<String, String> = emptyMap(),
    ) = element("view", parentPageId, id, prop, ext)

    fun view(pageId: String, objectType: String, params: Map<String, String> = emptyMap()) =
        element("view", pageId, objectType, params, emptyMap())

    fun pageView(pageId: String, prop: MutableMap<String, String>) =
        track("page_view", pageId, "", prop, mutableMapOf(), mutableMapOf())

    /**
     * The duration goes into args as decimal text; for example, 1500 becomes "1500".
     */
    fun pageTime(pageId: String, durationMs: Long, prop: MutableMap<String, String>) =
        track("page_time", pageId, "", prop, mutableMapOf("duration" to durationMs.toString()), mutableMapOf())

    private fun element(action: String, page: String, objectType: String, ctx: Map<String, String>, ext: Map<String, String>) =
        track(action, page, objectType, ctx.toMutableMap(), mutableMapOf(), ext.toMutableMap())
}
