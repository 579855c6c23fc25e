/*
 * Holds one queued operation record with its request as JSON text, a string state, attempt count,
 * a nullable last error and millisecond timestamps.
 */
package com.vellenex.app.data.journey

data class JourneyOutboxEntity(val operationId: String, val accountId: String, val subjectId: String, val taskId: String, val requestJson: String, val state: String, val attemptCount: Int, val lastError: String?, val createdAtMillis: Long, val updatedAtMillis: Long)
