/*
 * Lists the four external states an RxAllocation can hold, NotApplicable through Consumed.
 */
package com.vellenex.app.data.mock

enum class RxExternalState {
    NotApplicable, Unknown, VerifiedUnused, Consumed,
}
