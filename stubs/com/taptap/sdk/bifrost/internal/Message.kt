/* Stand-in for the IM transport's message marker (com.taptap.sdk.bifrost). */
package com.taptap.sdk.bifrost.internal

interface Message
