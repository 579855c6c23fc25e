/*
 * Holds available, locked and dispensed amounts, an external state and a nullable receipt.
 */
package com.vellenex.app.data.mock

data class RxAllocation(
    val available: Int,
    val locked: Int,
    val dispensed: Int,
    val externalState: RxExternalState,
    val receipt: String?,
)
