/*
 * Describes one tracking event: the nested Builder collects an action, page, object type and three
 * string maps, build() turns them into an immutable data-class instance, and submit() hands every
 * value to RelationTracker.track. Nothing is reported until submit() is called on a built
 * instance.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class FriendsApplyFollowBtnExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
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
        // The maps go to the tracker in ctx, args, extras order, which differs from the
        // constructor's extras-before-args order; toMutableMap hands over copies, so changes made
        // by the tracker leave this event unchanged.
        RelationTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }

    internal class Builder {
        /**
         * Any field left unset stays an empty string or empty map when build() runs, and the
         * private setters limit changes to the fluent methods below.
         */
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var ctx: Map<String, String> = mapOf()
            private set
        internal var objectType: String = ""
            private set
        internal var extras: Map<String, String> = mapOf()
            private set
        internal var args: Map<String, String> = mapOf()
            private set

        fun action(action: String) = apply { this.action = action }

        fun page(page: String) = apply { this.page = page }

        /**
         * Each put replaces the map with a new one from plus, so a repeated key keeps its last
         * value: putCtx("a","1").putCtx("a","2") leaves a=2.
         */
        fun putCtx(key: String, value: String) = apply { ctx = ctx.plus(key to value) }

        fun objectType(value: String) = apply { this.objectType = value }

        fun putExtras(key: String, value: String) = apply { extras = extras.plus(key to value) }

        fun putArgs(key: String, value: String) = apply { args = args.plus(key to value) }

        fun build() = FriendsApplyFollowBtnExposeEvent(this)
    }
}
