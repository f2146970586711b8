package com.taptap.sdk.relation.internal.track

/**
 * A tracking event of the relation module; submit hands it to RelationTracker.track.
 */
interface TrackEvent {
    val action: String
    val page: String
    val ctx: Map<String, String>
    val objectType: String
    val extras: Map<String, String>
    val args: Map<String, String>

    fun submit()
}
