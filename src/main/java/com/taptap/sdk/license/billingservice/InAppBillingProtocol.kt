/*
 * Plain Int constants for license results: eight non-negative codes written in hex and three
 * negative ones. All eleven are distinct, so a new code must not reuse any of them.
 */
package com.taptap.sdk.license.billingservice

/** Answers of the billing service's isAppLicensed, the license-verification response codes. */
internal object InAppBillingProtocol {
    const val LICENSED = 0x0
    const val NOT_LICENSED = 0x1
    const val LICENSED_OLD_KEY = 0x2
    const val ERROR_NOT_MARKET_MANAGED = 0x3
    const val LICENSED_REVALIDATE = 0x10
    const val ERROR_CONTACTING_SERVER = 0x101
    const val ERROR_INVALID_PACKAGE_NAME = 0x102
    const val ERROR_NON_MATCHING_UID = 0x103
    const val RESULT_ERROR = -1
    const val FILE_ERROR = -2
    const val INVALID_PACKAGE_NAME = -3
}
