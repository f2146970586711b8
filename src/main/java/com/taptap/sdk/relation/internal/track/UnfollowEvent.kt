/*
 * Carries one tracking record for an unfollow action and sends it through RelationTracker on
 * submit(). The nested Builder collects the action, page, object type and three string maps.
 * build() copies them into this data class, which submit() then forwards. Every builder field
 * starts empty, so a partly filled builder still builds.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UnfollowEvent(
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
        RelationTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }

    /**
     * All six fields default to "" or an empty map. They are internal for reading by the private
     * constructor and privately set so that only the chained methods below write them.
     */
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
            extras = extras.plus(key to value)
            return this
        }

        fun putArgs(key: String, value: String): Builder {
            args = args.plus(key to value)
            return this
        }

        /**
         * Each put call swaps in a new map instead of changing the old one. An event built earlier
         * therefore keeps its values when the same builder is reused and built again.
         */
        fun build():UnfollowEvent {
            return UnfollowEvent(this)
        }
    }
}
