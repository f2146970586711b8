/*
 * Builds and submits a tracking event: values are gathered through chained Builder calls, fixed in
 * an immutable data-class instance by build(), and sent to RelationTracker.track by submit(). Two
 * events built with equal values compare as equal, since data-class equality covers all six
 * fields.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class InviteMessageSendSuccessEvent(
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
        // The tracker receives mutable copies of ctx, args and extras, in that order, so it can
        // edit them freely while this event keeps its own maps.
        RelationTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }

    internal class Builder {
        /**
         * The private setters mean these defaults of empty strings and maps change only through
         * the fluent methods.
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

        /**
         * Every put makes a new map rather than changing the old one:
         * putExtras("k","1").putExtras("k","2") ends with k=2.
         */
        fun putExtras(key: String, value: String) = apply { extras = extras.plus(key to value) }

        fun putArgs(key: String, value: String) = apply { args = args.plus(key to value) }

        /**
         * Goes through the private constructor, which copies each builder field into the matching
         * property.
         */
        fun build() = InviteMessageSendSuccessEvent(this)
    }
}
