/*
 * Describes one tracking event as an immutable value: an action, a page, an object type and three
 * string maps, reported to RelationTracker when submit runs. It can be built directly through the
 * primary constructor or by chaining Builder setters and calling build, which reads the builder
 * through the private constructor. Any builder field left unset stays as an empty string or an
 * empty map.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class FriendsApplyFollowBtnClickEvent(
    override val action: String,
    /*上一级页面*/
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {

    /**
     * Reads the builder's values once. Later calls on the same builder do not change an event that
     * was already built.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args,
    )

    /**
     * Sends mutable copies of ctx, args and extras, so whatever the tracker does with those maps
     * leaves this event's maps untouched.
     */
    override fun submit() {
        RelationTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctx = ctx.toMutableMap(),
            args = args.toMutableMap(),
            extras = extras.toMutableMap(),
        )
    }

    class Builder {
        /**
         * The setters are private, so these values change only through the chained methods below,
         * each of which returns the same Builder.
         */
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

        /**
         * 动作
         */
        fun action(action: String): Builder {
            this.action = action
            return this
        }

        /**
         * 页面，上一级页面
         */
        fun page(page: String): Builder {
            this.page = page
            return this
        }

        /**
         * 上下文
         */
        fun putCtx(key: String, value: String): Builder {
            this.ctx = ctx + (key to value)
            return this
        }

        /**
         * 资源类型
         */
        fun objectType(value: String): Builder {
            this.objectType = value
            return this
        }

        /**
         * 扩展参数
         */
        fun putExtras(key: String, value: String): Builder {
            this.extras = extras + (key to value)
            return this
        }

        /**
         * 页面参数
         */
        fun putArgs(key: String, value: String): Builder {
            // The same key given twice keeps only the last value. For example, putArgs("k","x")
            // followed by putArgs("k","y") gives {k=y}.
            this.args = args + (key to value)
            return this
        }

        fun build(): FriendsApplyFollowBtnClickEvent {
            return FriendsApplyFollowBtnClickEvent(this)
        }
    }
}
