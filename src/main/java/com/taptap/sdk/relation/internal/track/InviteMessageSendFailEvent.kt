/*
 * Builds and sends a tracking event in the same way: Builder methods chain through apply, build()
 * copies the builder's current values into an immutable data-class instance, and submit() passes
 * them to RelationTracker.track.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class InviteMessageSendFailEvent(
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
        // toMutableMap copies each map before the call, and args comes before extras here, so keep
        // this argument order if the tracker signature changes.
        RelationTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }

    internal class Builder {
        /**
         * Each value starts empty, so build() never fails and reports blanks for anything that was
         * not set.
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

        fun putCtx(key: String, value: String) = apply { ctx = ctx.plus(key to value) }

        fun objectType(value: String) = apply { this.objectType = value }

        fun putExtras(key: String, value: String) = apply { extras = extras.plus(key to value) }

        /**
         * plus returns a fresh map, so maps already taken by build() stay unchanged by later puts;
         * a duplicate key keeps its newest value.
         */
        fun putArgs(key: String, value: String) = apply { args = args.plus(key to value) }

        /**
         * build() reads the builder at call time, so calling it again after more puts gives an
         * event holding the added entries as well.
         */
        fun build() = InviteMessageSendFailEvent(this)
    }
}
