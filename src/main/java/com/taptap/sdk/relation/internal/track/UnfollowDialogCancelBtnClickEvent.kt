/*
 * Captures a click on the cancel button of the unfollow dialog as a TrackEvent. Callers chain
 * Builder setters, call build to get an immutable data class, then call submit, which sends the
 * values to RelationTracker.track. The Builder can be reused: later setter calls do not alter
 * events it already built.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UnfollowDialogCancelBtnClickEvent(
  override val action: String,
  override val page: String,
  override val ctx: Map<String, String>,
  override val objectType: String,
  override val extras: Map<String, String>,
  override val args: Map<String, String>
) : TrackEvent {

    private constructor(builder: Builder): this(
      action = builder.getAction(),
      page = builder.getPage(),
      ctx = builder.getCtx(),
      objectType = builder.getObjectType(),
      extras = builder.getExtras(),
      args = builder.getArgs()
    )

    /**
     * Passes objectType before the maps, and the maps as ctx, args, extras. Each map is converted
     * with toMutableMap, so the tracker gets its own copy.
     */
    override fun submit() {
        RelationTracker.track(
            action, page,
            objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap()
        )
    }

    class Builder {
        private var action: String = ""
        private var page: String = ""
        private var objectType: String = ""
        private var ctx: Map<String, String> = emptyMap()
        private var extras: Map<String, String> = emptyMap()
        private var args: Map<String, String> = emptyMap()

        internal fun getAction() = action
        internal fun getPage() = page
        internal fun getObjectType() = objectType
        internal fun getCtx() = ctx
        internal fun getExtras() = extras
        internal fun getArgs() = args

        fun action(action: String): Builder = apply {
            this.action = action
        }

        fun page(page: String): Builder = apply {
            this.page = page
        }

        /**
         * Adding with plus keeps earlier entries and overwrites a duplicate key, so putCtx("a",
         * "1").putCtx("a", "2") stores a=2.
         */
        fun putCtx(key: String, value: String) = apply {
            ctx = ctx.plus(key to value)
        }

        fun objectType(value: String): Builder = apply {
            this.objectType = value
        }

        fun putExtras(key: String, value: String) = apply {
            extras = extras.plus(key to value)
        }

        fun putArgs(key: String, value: String) = apply {
            args = args.plus(key to value)
        }

        /**
         * Hands this Builder to the private constructor, which copies the current values. Any
         * field not yet set is passed as "" or an empty map.
         */
        fun build(): UnfollowDialogCancelBtnClickEvent {
            return UnfollowDialogCancelBtnClickEvent(this)
        }
    }
}
