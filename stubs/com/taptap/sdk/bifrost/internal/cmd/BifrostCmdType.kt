/* Stand-in for the IM transport's channel commands (com.taptap.sdk.bifrost). */
package com.taptap.sdk.bifrost.internal.cmd

enum class BifrostCmdType(val code: Int) {
    /** Subscribing to a service's pushes. */
    CMD_REQUEST_MESSAGE(1);

    companion object {
        fun from(code: Int): BifrostCmdType? = entries.firstOrNull { it.code == code }
    }
}
