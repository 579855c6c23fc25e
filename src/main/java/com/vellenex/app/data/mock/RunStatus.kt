/*
 * Lists four run states: a draft, pending review, and the two review outcomes.
 */
package com.vellenex.app.data.mock

enum class RunStatus { Draft, PendingReview, Reviewed, Rejected }
