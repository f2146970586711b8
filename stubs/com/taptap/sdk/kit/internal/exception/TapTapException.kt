/* Stand-in for the SDK kit's public exception (com.taptap.sdk.kit). */
package com.taptap.sdk.kit.internal.exception

open class TapTapException(message: String, val code: Int = -1, cause: Throwable? = null) :
    Exception(message, cause)
