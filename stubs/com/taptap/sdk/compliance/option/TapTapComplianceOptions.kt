/* Stand-in for the SDK compliance module's options (com.taptap.sdk.compliance). */
package com.taptap.sdk.compliance.option

class TapTapComplianceOptions(
    val showSwitchAccount: Boolean = false,
    val enableFee: Boolean = false,
)
