/* Stand-in for the SDK kit's shared JSON format (com.taptap.sdk.kit): lenient towards unknown keys. */
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    val json: Json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        encodeDefaults = true
    }
}
