/*
 * Carries one tracking record for a click on an unfollow dialog's confirm button and passes it to
 * RelationTracker when submitted. Callers fill a Builder through chained calls, build() copies its
 * current fields into this data class, and submit() forwards them. Nothing is checked at build
 * time, so a field never set reaches the tracker as an empty string or empty map.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UnfollowDialogConfirmBtnClickEvent(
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
        // The tracker takes args before extras, unlike the constructor order. Each map goes over
        // as a fresh mutable copy, so edits made by the tracker never alter this event.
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
            // plus returns a new map, and a repeated key keeps the last value: putCtx("a", "1")
            // then putCtx("a", "2") leaves a=2.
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

        fun build():UnfollowDialogConfirmBtnClickEvent {
            return UnfollowDialogConfirmBtnClickEvent(this)
        }
    }
}
