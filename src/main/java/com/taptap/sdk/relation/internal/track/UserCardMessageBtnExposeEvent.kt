/*
 * Builds and reports one tracking event for the start-chat button being shown on a user card. A
 * Builder gathers the action, page, object type and three string maps, build() turns them into
 * this event, and submit() sends them to RelationTracker. Fields never set stay as empty strings
 * or empty maps, and they are sent that way.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

/**
 * 曝光发起聊天[个人页面]
 */
data class UserCardMessageBtnExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {

    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args,
    )

    /**
     * A new Builder holds empty strings and empty maps; build() may be called at any point,
     * including more than once, each time giving a separate event.
     */
    class Builder() {
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var objectType: String = ""
            // The setter is private, so outside code reads this value but can change it only
            // through objectType().
            private set
        internal var ctx: Map<String, String> = mapOf()
            private set
        internal var extras: Map<String, String> = mapOf()
            private set
        internal var args: Map<String, String> = mapOf()
            private set

        /**
         * 行为类型
         */
        fun action(action: String) = apply {
            this.action = action
        }

        /**
         * 页面名称
         */
        fun page(page: String) = apply {
            this.page = page
        }

        /**
         * 页面属性
         */
        fun putCtx(key: String, value: String) = apply {
            this.ctx = ctx + (key to value)
        }

        /**
         * 对象类型
         */
        fun objectType(value: String) = apply {
            this.objectType = value
        }

        /**
         * 对象属性
         */
        fun putExtras(key: String, value: String) = apply {
            this.extras = extras + (key to value)
        }

        /**
         * 页面参数
         */
        fun putArgs(key: String, value: String) = apply {
            // Produces a fresh map, so with args {p=1}, putArgs("q","2") gives {p=1, q=2}, and a
            // repeated key overwrites the earlier value.
            this.args = args + (key to value)
        }

        fun build(): UserCardMessageBtnExposeEvent {
            return UserCardMessageBtnExposeEvent(this)
        }
    }

    /**
     * Passes fresh mutable copies of ctx, args and extras, in that order, so whatever the tracker
     * does with them leaves this event unchanged.
     */
    override fun submit() {
        RelationTracker.track(
            action,
            page,
            objectType,
            ctx.toMutableMap(),
            args.toMutableMap(),
            extras.toMutableMap(),
        )
    }
}
