package com.taptap.sdk.relation.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Scope of the relation module's requests and background work; lives as long as the process.
 */
internal val relationApiScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
