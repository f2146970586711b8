/*
 * Holds one tracking event as six read-only values and passes them to RelationTracker.track when
 * submit runs. Callers either pass all six to the public constructor or fill a Builder and call
 * build, which copies the builder's current values in through a private constructor. Anything
 * never set on the builder reaches the tracker as an empty string or empty map, because build
 * checks nothing.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

/**
 * 通知「关注」按钮曝光事件。
 */
public data class NotificationFollowBtnExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    /** Builder：填写属性后通过 [build] 创建事件。 */
    public class Builder {
        /**
         * An unset action, page or object type stays an empty string and is still accepted by
         * build.
         */
        private var action: String = ""
        private var page: String = ""
        private var objectType: String = ""
        private var ctx: Map<String, String> = emptyMap()
        private var extras: Map<String, String> = emptyMap()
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
            // Each put makes a new map, so an event already built keeps its own snapshot; a
            // repeated key keeps the last value, e.g. putCtx("a","1") then putCtx("a","2") leaves
            // a=2.
            ctx = ctx + (key to value)
        }
        fun objectType(value: String): Builder = apply { this.objectType = value }
        fun putExtras(key: String, value: String): Builder = apply {
            extras = extras + (key to value)
        }
        fun putArgs(key: String, value: String): Builder = apply {
            args = args + (key to value)
        }
        fun build(): NotificationFollowBtnExposeEvent = NotificationFollowBtnExposeEvent(this)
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
        // The maps go out as fresh mutable copies, so whatever the tracker does to them leaves
        // this event's fields unchanged.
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
