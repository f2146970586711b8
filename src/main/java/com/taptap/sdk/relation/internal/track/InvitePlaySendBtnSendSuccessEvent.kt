/*
 * Builds one tracking event for a successful send and reports it through RelationTracker.track
 * when submit is called. A caller chains Builder calls, builds the event, then submits it. Only
 * the Builder's own methods can change its values, because every setter is private. Values left
 * unset arrive at the tracker as empty strings or empty maps.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class InvitePlaySendBtnSendSuccessEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {

    /**
     * Freezes the Builder's state as it is at build time. The Builder can still be used, and its
     * later put calls produce new maps that this event does not share.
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
        // The tracker receives new mutable copies of ctx, args and extras, so the values held by
        // this event stay unchanged.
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
        internal var action = ""
            private set

        internal var page = ""
            private set

        internal var objectType = ""
            private set

        internal var ctx: Map<String, String> = emptyMap()
            private set

        internal var extras: Map<String, String> = emptyMap()
            private set

        internal var args: Map<String, String> = emptyMap()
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
            ctx += key to value
            
            return this
        }

        fun objectType(value: String): Builder {
            objectType = value
            
            return this
        }

    
        fun putExtras(key: String, value: String): Builder {
            extras += key to value
            
            return this
        }

    
        fun putArgs(key: String, value: String): Builder {
            // A new map is created with the pair added. A duplicate key replaces the previous
            // value instead of adding a second entry.
            args += key to value
            
            return this
        }

        fun build(): InvitePlaySendBtnSendSuccessEvent {
            return InvitePlaySendBtnSendSuccessEvent(this)
        }
    }
}
