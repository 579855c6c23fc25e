/*
 * Sync progress for one account and subject: a nullable cursor, a revision and an update time.
 */
package com.vellenex.app.data.journey

data class JourneySyncStateEntity(
    val ownerKey: String,
    val accountId: String,
    val subjectId: String,
    val cursor: String?,
    val revision: Long,
    val updatedAtMillis: Long
)
