/*
 * Stores one tracking event as six read-only values and forwards them to RelationTracker.track
 * from submit. A Builder collects the values one call at a time, each returning the same builder
 * for chaining, and build copies them into a new event through the private constructor. The public
 * data-class constructor can also be used directly, skipping the builder.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

/**
 * 通知关注消息点击
 */
public data class NotificationFollowMessageClickEvent(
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
         * Defaults are empty, and build does no validation, so an event can be built and submitted
         * with no action or page set.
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
            // Map plus a pair yields a new map with that pair added or replaced, e.g. adding
            // ("k","x") to a map holding k=y gives k=x, and maps captured by earlier builds are
            // not touched.
            ctx = ctx + (key to value)
        }
        fun objectType(value: String): Builder = apply { this.objectType = value }
        fun putExtras(key: String, value: String): Builder = apply {
            extras = extras + (key to value)
        }
        fun putArgs(key: String, value: String): Builder = apply {
            args = args + (key to value)
        }
        fun build(): NotificationFollowMessageClickEvent = NotificationFollowMessageClickEvent(this)
    }
    /**
     * Reads each value through the builder's internal getters, so the event holds whatever the
     * builder held at the moment build was called.
     */
    private constructor(builder: Builder) : this(
        action = builder.getAction(),
        page = builder.getPage(),
        ctx = builder.getCtx(),
        objectType = builder.getObjectType(),
        extras = builder.getExtras(),
        args = builder.getArgs(),
    )
    override fun submit() {
        // toMutableMap copies each map before the call, keeping the event's own maps unaltered by
        // the tracker.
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
