/* Stand-in for the SDK kit's internal exception (com.taptap.sdk.kit). */
package com.taptap.sdk.kit.internal.exception

class TapSdkException(message: String, cause: Throwable? = null) : Exception(message, cause)
