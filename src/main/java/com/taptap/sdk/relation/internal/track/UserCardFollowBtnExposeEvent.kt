/*
 * Records that the user-card follow button was shown, as an analytics event passed to
 * RelationTracker. A Builder collects the action, page, object type and the context, extras and
 * args maps. build() captures them in this data class and submit() forwards them; nothing is
 * tracked until submit() is called.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UserCardFollowBtnExposeEvent(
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
     * Can be called more than once, and each call produces another tracking record carrying new
     * copies of the three maps.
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
        /**
         * Every builder field starts empty and build() checks none of them, so an action or page
         * that was never set is sent as an empty string.
         */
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

        fun putCtx(key: String, value: String): Builder =
            apply { this.ctx = this.ctx + (key to value) }

        fun objectType(value: String): Builder = apply { this.objectType = value }

        fun putExtras(key: String, value: String): Builder =
            apply { this.extras = this.extras + (key to value) }

        /**
         * Adding to the initial empty map yields a one-entry map, and a repeated key replaces its
         * earlier value.
         */
        fun putArgs(key: String, value: String): Builder =
            apply { this.args = this.args + (key to value) }

        fun build(): UserCardFollowBtnExposeEvent {
            return UserCardFollowBtnExposeEvent(this)
        }
    }
}
