/* Stand-in for the SDK kit's key-value store (com.taptap.sdk.kit): the app's shared preferences. */
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import com.taptap.sdk.kit.internal.TapTapKit

object KVUtil {

    private val preferences
        get() = TapTapKit.context.getSharedPreferences("tap_kv", Context.MODE_PRIVATE)

    fun getInt(key: String, default: Int): Int = preferences.getInt(key, default)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
}
