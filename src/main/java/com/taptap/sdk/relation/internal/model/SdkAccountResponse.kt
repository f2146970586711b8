/*
 * Wraps one user info; an absent user key decodes to a default.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class SdkAccountResponse(val user: SdkUserInfo = SdkUserInfo())
