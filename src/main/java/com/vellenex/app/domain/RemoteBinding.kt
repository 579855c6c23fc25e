/*
 * A device binding record; active is true only when status exactly equals "active",
 * case-sensitive.
 */
package com.vellenex.app.domain

import java.time.Instant

data class RemoteBinding(
    val bindingId: String,
    val deviceId: String?,
    val vendor: String,
    val serialNo: String,
    val status: String,
    val boundAt: Instant?,
    val unboundAt: Instant?,
) {
    val active: Boolean get() = status == "active"
}
