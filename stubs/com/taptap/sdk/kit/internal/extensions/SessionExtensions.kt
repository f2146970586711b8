/* Stand-in for the SDK kit's session id helper (com.taptap.sdk.kit). */
package com.taptap.sdk.kit.internal.extensions

import java.util.UUID

fun generateSessionId(): String = UUID.randomUUID().toString()
