/*
 * Three eligibility states, declared as a plain enum with no attached data.
 */
package com.vellenex.app.data.mock

enum class Eligibility {
    Eligible,
    Pending,
    ReferredPhysical,
}
