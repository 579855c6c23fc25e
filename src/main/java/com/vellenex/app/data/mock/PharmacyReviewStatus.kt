/*
 * Lists four review outcomes; declaration order fixes each ordinal, with Approved at 0.
 */
package com.vellenex.app.data.mock

enum class PharmacyReviewStatus {
    Approved,
    Pending,
    Returned,
    Rejected,
}
