/* Stand-in for the IM transport's result codes (com.taptap.sdk.bifrost). */
package com.taptap.sdk.bifrost.internal.error

enum class BifrostErrorCode(val code: Int) {
    ERROR_SUCCESS(0),
    ERROR_SYSTEM_ERROR(1),
    ERROR_SYSTEM_BUSY(2),
    ERROR_SERVICE_ERROR(3),
    ERROR_INVALID_REQUEST(4),
    ERROR_INVALID_TOKEN(5),
    ERROR_SERVICE_UNAVAILABLE(6),
    ERROR_DEADLINE_EXCEEDED(7),
    ERROR_CONNECTION_CLOSED(8),
    UNRECOGNIZED(-1);

    companion object {
        fun from(code: Int): BifrostErrorCode = entries.firstOrNull { it.code == code } ?: UNRECOGNIZED
    }
}
