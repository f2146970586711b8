/*
 * Records the end of search input as a TrackEvent. Values are gathered step by step in the nested
 * Builder and frozen into this data class by build. submit passes them on to
 * RelationTracker.track. A Builder used without any setter yields empty strings and empty maps.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class SearchInputEndEvent(
  override val action: String,
  override val page: String,
  override val ctx: Map<String, String>,
  override val objectType: String,
  override val extras: Map<String, String>,
  override val args: Map<String, String>
) : TrackEvent {

    /**
     * Reads the Builder through its internal getters. build is the only caller, and nothing here
     * checks that action, page or objectType were set.
     */
    private constructor(builder: Builder): this(
      action = builder.getAction(),
      page = builder.getPage(),
      ctx = builder.getCtx(),
      objectType = builder.getObjectType(),
      extras = builder.getExtras(),
      args = builder.getArgs()
    )

    /**
     * The tracker receives new mutable copies of ctx, args and extras, in that order, while the
     * event's own maps stay read-only.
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

        fun putCtx(key: String, value: String) = apply {
            ctx = ctx.plus(key to value)
        }

        fun objectType(value: String): Builder = apply {
            this.objectType = value
        }

        /**
         * Each call replaces extras with a new map from plus, so a map already captured by an
         * earlier build stays unchanged. A second value for the same key overwrites the first.
         */
        fun putExtras(key: String, value: String) = apply {
            extras = extras.plus(key to value)
        }

        fun putArgs(key: String, value: String) = apply {
            args = args.plus(key to value)
        }

        fun build(): SearchInputEndEvent {
            return SearchInputEndEvent(this)
        }
    }
}
