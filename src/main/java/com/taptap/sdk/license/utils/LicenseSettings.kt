package com.taptap.sdk.license.utils

import android.content.Context
import android.content.SharedPreferences
import com.taptap.sdk.license.internal.TapLicenseInternal

/** The local license state, kept in the game's SharedPreferences; only a license success writes the dates. */
internal object LicenseSettings {

    private const val PREFS_NAME = "tap_license_settings"
    private const val KEY_LICENSED_DATE = "licensed_date"
    private const val KEY_LICENSE_AFTER_FIVE_DAYS = "license_after_five_days"
    private const val KEY_PURCHASE_DATA = "purchase_data"
    private const val FIVE_DAYS_MILLIS = 5 * 24 * 60 * 60 * 1000L

    private val prefs: SharedPreferences
        get() = checkNotNull(TapLicenseInternal.currentActivity) { "no activity for the license check" }
            .applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A first license holds on this device for five days; the store confirms it once more after
     * that, and from then on the local record holds.
     */
    fun getLicensed(): Boolean {
        val licensedDate = getLicensedDate()
        if (licensedDate == 0L) return false
        return getLicenseAfterFiveDays() != 0L || System.currentTimeMillis() - licensedDate < FIVE_DAYS_MILLIS
    }

    fun getLicensedDate(): Long = prefs.getLong(KEY_LICENSED_DATE, 0L)

    fun saveLicensedDate() {
        prefs.edit().putLong(KEY_LICENSED_DATE, System.currentTimeMillis()).apply()
    }

    fun getLicenseAfterFiveDays(): Long = prefs.getLong(KEY_LICENSE_AFTER_FIVE_DAYS, 0L)

    fun saveLicenseAfterFiveDays() {
        prefs.edit().putLong(KEY_LICENSE_AFTER_FIVE_DAYS, System.currentTimeMillis()).apply()
    }

    fun savePurchaseData(data: String) {
        prefs.edit().putString(KEY_PURCHASE_DATA, data).apply()
    }
}
