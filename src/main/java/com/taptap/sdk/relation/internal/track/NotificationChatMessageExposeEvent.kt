/*
 * Records a notification chat-message exposure as a tracking event and hands it to
 * RelationTracker. The Builder gathers strings and key-value maps through chained calls, build
 * snapshots them into this data class, and submit forwards them; fields never set stay empty.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class NotificationChatMessageExposeEvent(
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

  override fun submit() {
    // toMutableMap hands RelationTracker copies, leaving this event's maps unchanged; the argument
    // order is ctx, args, extras.
    RelationTracker.track(
      action,
      page,
      objectType,
      ctx.toMutableMap(),
      args.toMutableMap(),
      extras.toMutableMap(),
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

    fun action(action: String) = apply { this.action = action }
    fun page(page: String) = apply { this.page = page }
    fun putCtx(key: String, value: String) = apply { this.ctx += key to value }
    fun objectType(value: String) = apply { this.objectType = value }

    /**
     * Because each put swaps in a new map, events built earlier keep their own maps when more keys
     * are added afterwards.
     */
    fun putExtras(key: String, value: String) = apply { this.extras += key to value }
    fun putArgs(key: String, value: String) = apply { this.args += key to value }

    fun build() = NotificationChatMessageExposeEvent(this)
  }
}
