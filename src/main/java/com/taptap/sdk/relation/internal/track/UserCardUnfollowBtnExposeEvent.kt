/*
 * Builds a tracking event for the exposure of the user card's unfollow button, sent through
 * RelationTracker when submit is called. Builder setters chain through apply; build passes the
 * Builder to the private constructor, which reads its fields as they stand at that moment.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class UserCardUnfollowBtnExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {

    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args
    )

    override fun submit() {
        // Each map is copied into a new mutable map for the tracker call, so the event's own maps
        // are never handed out directly; note args comes before extras.
        RelationTracker.track(
            action,
            page,
            objectType,
            ctx.toMutableMap(),
            args.toMutableMap(),
            extras.toMutableMap()
        )
    }

    class Builder {
        internal var action: String = ""
        internal var page: String = ""
        internal var objectType: String = ""
        internal var ctx: Map<String, String> = mapOf()
        internal var extras: Map<String, String> = mapOf()
        internal var args: Map<String, String> = mapOf()
        fun action(action: String) = apply { this.action = action }
        fun page(page: String) = apply { this.page = page }
        /**
         * Map + pair returns a new map where a duplicate key takes the later value, e.g. "k" set
         * to "x" then "y" ends as "y".
         */
        fun putCtx(key: String, value: String) = apply { ctx = ctx + (key to value) }
        fun objectType(value: String) = apply { objectType = value }
        fun putExtras(key: String, value: String) = apply { extras = extras + (key to value) }
        fun putArgs(key: String, value: String) = apply { args = args + (key to value) }
        fun build(): UserCardUnfollowBtnExposeEvent = UserCardUnfollowBtnExposeEvent(this)
    }

}
