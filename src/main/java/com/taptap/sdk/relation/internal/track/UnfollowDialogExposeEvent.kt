/*
 * Carries one tracking record for the exposure of an unfollow dialog and hands it to
 * RelationTracker when submitted. A Builder gathers the fields through chained calls, build()
 * snapshots them into this data class, and submit() forwards them. Build and submit are separate
 * steps, so an event can be built and held before it is sent, or sent more than once.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UnfollowDialogExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {

    /**
     * Reads the builder through its internal getters. The setters are private, so only the chained
     * methods can change what gets copied here.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args
    )

    override fun submit() {
        // The maps are passed as mutable copies with args ahead of extras. The call order here
        // must stay in line with RelationTracker.track's parameters.
        RelationTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }

    class Builder {
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var objectType: String = ""
            private set
        internal var ctx: Map<String, String> = mapOf()
            private set
        internal var extras: Map<String, String> = mapOf()
            private set
        internal var args: Map<String, String> = mapOf()
            private set

        fun action(action: String): Builder {
            this.action = action
            return this
        }

        fun page(page: String): Builder {
            this.page = page
            return this
        }

        fun putCtx(key: String, value: String): Builder {
            ctx = ctx.plus(key to value)
            return this
        }

        fun objectType(value: String): Builder {
            objectType = value
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            // Adding an existing key replaces its value instead of keeping both, because the
            // result of plus is stored back as a new map.
            extras = extras.plus(key to value)
            return this
        }

        fun putArgs(key: String, value: String): Builder {
            args = args.plus(key to value)
            return this
        }

        fun build():UnfollowDialogExposeEvent {
            return UnfollowDialogExposeEvent(this)
        }
    }
}
