/*
 * Lists prescription states, with None as its own constant instead of null.
 */
package com.vellenex.app.data.model

enum class PrescriptionStatus { None, PendingReview, Approved, Rejected, Dispensing }
