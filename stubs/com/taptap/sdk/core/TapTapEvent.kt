/*
 * Stand-in for the SDK core's analytics (com.taptap.sdk.core.TapTapEvent). Kept in the app's
 * preferences, so across runs: a device id made once, the user id, the common, device and user
 * properties and the OAID. Each event goes to the openlog service with them merged in (the event's
 * own properties win over the common ones). Before TapTapSdk.init (no TapTapKit.context) every call
 * is logged as an error and dropped, and deviceId is null. Codes: none.
 */
package com.taptap.sdk.core

import android.content.Context
import android.content.SharedPreferences
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import org.json.JSONObject
import java.util.UUID

object TapTapEvent {
    private const val TAG = "TapTapEvent"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_OAID = "oaid"
    private const val KEY_COMMON = "common"
    private const val KEY_DEVICE = "device_properties"
    private const val KEY_USER = "user_properties"

    private val openlog by lazy {
        ServiceManagerComponent.requireService(OpenLogService::class.java).obtainOpenlog("TapEvent", "4.10.7")
    }

    private fun prefs(): SharedPreferences? =
        TapTapKit.contextOrNull?.getSharedPreferences("tap_event", Context.MODE_PRIVATE)
            .also { if (it == null) TapLogger.loge(TAG, "TapTapSdk is not initialized") }

    val deviceId: String?
        get() = prefs()?.let { prefs ->
            prefs.getString(KEY_DEVICE_ID, null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_DEVICE_ID, it).apply() }
        }

    fun logEvent(name: String, properties: JSONObject) {
        if (name.isBlank()) {
            TapLogger.loge(TAG, "event name is blank")
            return
        }
        val prefs = prefs() ?: return
        val values = JSONObject(prefs.getString(KEY_COMMON, "{}")!!)
        properties.keys().forEach { values.put(it, properties.get(it)) }
        values.put("device_id", deviceId)
        values.put("user_id", prefs.getString(KEY_USER_ID, null))
        values.put("oaid", prefs.getString(KEY_OAID, null))
        report(name, values)
    }

    fun setUserId(userId: String, properties: JSONObject) {
        if (userId.isBlank()) {
            TapLogger.loge(TAG, "user id is blank")
            return
        }
        prefs()?.edit()?.putString(KEY_USER_ID, userId)?.apply() ?: return
        userUpdate(properties)
    }

    fun clearUser() {
        prefs()?.edit()?.remove(KEY_USER_ID)?.remove(KEY_USER)?.apply()
    }

    fun addCommon(properties: JSONObject) = merge(KEY_COMMON, properties) { key, value -> put(key, value) }

    fun clearCommonProperties(vararg keys: String) = update(KEY_COMMON) { keys.forEach { remove(it) } }

    fun clearAllCommonProperties() {
        prefs()?.edit()?.remove(KEY_COMMON)?.apply()
    }

    fun deviceInitialize(properties: JSONObject) = merge(KEY_DEVICE, properties, ::putIfAbsent)

    fun deviceUpdate(properties: JSONObject) = merge(KEY_DEVICE, properties) { key, value -> put(key, value) }

    fun deviceAdd(properties: JSONObject) = merge(KEY_DEVICE, properties, ::add)

    fun userInitialize(properties: JSONObject) = merge(KEY_USER, properties, ::putIfAbsent)

    fun userUpdate(properties: JSONObject) = merge(KEY_USER, properties) { key, value -> put(key, value) }

    fun userAdd(properties: JSONObject) = merge(KEY_USER, properties, ::add)

    fun setOAID(oaid: String) {
        prefs()?.edit()?.putString(KEY_OAID, oaid)?.apply()
    }

    fun logDeviceLoginEvent() = logEvent("device_login", JSONObject())

    private fun putIfAbsent(target: JSONObject, key: String, value: Any) {
        if (!target.has(key)) target.put(key, value)
    }

    // Adds numbers to what is kept; a value that is not a number is refused.
    private fun add(target: JSONObject, key: String, value: Any) {
        if (value !is Number) {
            TapLogger.logw(TAG, "add needs a number for $key, got $value")
            return
        }
        val sum = (target.opt(key) as? Number ?: 0).toDouble() + value.toDouble()
        target.put(key, if (sum % 1.0 == 0.0) sum.toLong() else sum)
    }

    private fun merge(key: String, properties: JSONObject, op: JSONObject.(String, Any) -> Unit) =
        update(key) { properties.keys().forEach { op(it, properties.get(it)) } }

    /** Changes the kept object under [key]; device and user properties are reported as they now are. */
    private fun update(key: String, change: JSONObject.() -> Unit) {
        val prefs = prefs() ?: return
        val kept = JSONObject(prefs.getString(key, "{}")!!).apply(change)
        prefs.edit().putString(key, kept.toString()).apply()
        if (key != KEY_COMMON) report(key, kept)
    }

    private fun report(event: String, values: JSONObject) {
        val map = values.keys().asSequence().associateWith { values.opt(it)?.toString() }
        openlog?.reportBusinessLog(event = event, values = map)
    }
}
