/* Stand-in for the IM transport's convertor hook (com.taptap.sdk.bifrost): raw message in, typed out. */
package com.taptap.sdk.bifrost.internal.convert

import com.taptap.sdk.bifrost.internal.Message

interface MessageConvertor {
    /** The typed message for [message], or null when this convertor does not deliver it. */
    fun convert(message: Message): Message?
}
