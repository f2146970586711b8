/*
 * Describes a click on the message button of the user card as a tracking event for
 * RelationTracker. Values are gathered through the Builder's chained setters, each of which
 * returns the same builder. build() then snapshots them and submit() sends them. Because this is a
 * data class, two events with equal fields compare equal.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UserCardFollowMessageBtnClickEvent(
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

    /**
     * Passing copies made by toMutableMap keeps the stored maps untouched by anything the tracker
     * adds or removes.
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

        /**
         * The setter is private, so this map changes only through putCtx, which swaps in a new map
         * rather than editing the old one.
         */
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

        fun putCtx(key: String, value: String): Builder =
            apply { this.ctx = this.ctx + (key to value) }

        fun objectType(value: String): Builder = apply { this.objectType = value }

        fun putExtras(key: String, value: String): Builder =
            apply { this.extras = this.extras + (key to value) }

        /**
         * Keys are matched exactly, so putArgs("a", "1") followed by putArgs("a", "2") leaves args
         * as {a=2}.
         */
        fun putArgs(key: String, value: String): Builder =
            apply { this.args = this.args + (key to value) }

        fun build(): UserCardFollowMessageBtnClickEvent {
            return UserCardFollowMessageBtnClickEvent(this)
        }
    }
}
