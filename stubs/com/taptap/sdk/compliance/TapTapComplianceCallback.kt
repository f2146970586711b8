/* Stand-in for the compliance module's result callback (com.taptap.sdk.compliance); codes in TapTapCompliance. */
package com.taptap.sdk.compliance

interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, Any>?)
}
