/*
 * Packages a click on the user-card follow button as an analytics event and hands it to
 * RelationTracker. Callers fill a Builder with the action, page, object type and three key-value
 * maps. They call build() to fix those values in this immutable data class, then call submit() to
 * forward every field.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UserCardFollowBtnClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {

    /**
     * Only Builder.build() reaches this constructor. It copies the builder's current references,
     * so later builder calls, which assign new maps, do not change an event already built.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args
    )

    /**
     * Each call sends one tracking record. The maps go out as fresh mutable copies, so whatever
     * RelationTracker does to them leaves this event unchanged.
     */
    override fun submit() {
        RelationTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctx = ctx.toMutableMap(),
            args = args.toMutableMap(),
            extras = extras.toMutableMap()
        )
    }

    class Builder {
        internal var action: String = ""
            private set

        internal var page: String = ""
            private set

        internal var ctx: Map<String, String> = emptyMap()
            private set

        internal var objectType: String = ""
            private set

        internal var extras: Map<String, String> = emptyMap()
            private set

        internal var args: Map<String, String> = emptyMap()
            private set

        fun action(action: String): Builder = apply { this.action = action }

        fun page(page: String): Builder = apply { this.page = page }

        /**
         * Each call builds a new map instead of editing the old one, and putting a key twice keeps
         * the later value.
         */
        fun putCtx(key: String, value: String): Builder =
            apply { this.ctx = this.ctx + (key to value) }

        fun objectType(value: String): Builder = apply { this.objectType = value }

        fun putExtras(key: String, value: String): Builder =
            apply { this.extras = this.extras + (key to value) }

        fun putArgs(key: String, value: String): Builder =
            apply { this.args = this.args + (key to value) }

        fun build(): UserCardFollowBtnClickEvent {
            return UserCardFollowBtnClickEvent(this)
        }
    }
}
