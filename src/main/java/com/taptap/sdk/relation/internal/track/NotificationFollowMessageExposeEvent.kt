/*
 * Represents one tracking event built from an action, page, object type and three string maps,
 * sent to RelationTracker.track when submit is called. Values are gathered in a chainable Builder
 * and frozen into an event by build, which goes through a private constructor reading the
 * builder's internal getters. Nothing is validated, so unset fields travel as empty values.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

/**
 * 通知关注消息曝光事件
 */
public data class NotificationFollowMessageExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    /** Builder：填写属性后通过 [build] 创建事件。 */
    public class Builder {
        private var action: String = ""
        private var page: String = ""
        private var objectType: String = ""
        private var ctx: Map<String, String> = emptyMap()
        private var extras: Map<String, String> = emptyMap()
        /**
         * All three maps start empty and grow only through the put methods; there is no way here
         * to remove a key once added.
         */
        private var args: Map<String, String> = emptyMap()

        internal fun getAction(): String = action
        internal fun getPage(): String = page
        internal fun getObjectType(): String = objectType
        internal fun getCtx(): Map<String, String> = ctx
        internal fun getExtras(): Map<String, String> = extras
        internal fun getArgs(): Map<String, String> = args

        fun action(action: String): Builder = apply {
            this.action = action
        }
        fun page(page: String): Builder = apply {
            this.page = page
        }
        fun putCtx(key: String, value: String): Builder = apply {
            ctx = ctx + (key to value)
        }
        fun objectType(value: String): Builder = apply { this.objectType = value }
        fun putExtras(key: String, value: String): Builder = apply {
            extras = extras + (key to value)
        }
        fun putArgs(key: String, value: String): Builder = apply {
            // Later puts build new maps rather than changing old ones, so calling putArgs after
            // build leaves the built event's args as they were.
            args = args + (key to value)
        }
        /**
         * Reuses the same builder reference, so further calls on the builder can produce a second
         * event with different values.
         */
        fun build(): NotificationFollowMessageExposeEvent =
            NotificationFollowMessageExposeEvent(
                this,
            )
    }
    private constructor(builder: Builder) : this(
        action = builder.getAction(),
        page = builder.getPage(),
        ctx = builder.getCtx(),
        objectType = builder.getObjectType(),
        extras = builder.getExtras(),
        args = builder.getArgs(),
    )
    override fun submit() {
        // Sends copies of ctx, args and extras, so this event's maps stay as built even if the
        // tracker edits what it receives.
        RelationTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctx = ctx.toMutableMap(),
            args = args.toMutableMap(),
            extras = extras.toMutableMap(),
        )
    }
}
