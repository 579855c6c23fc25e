/*
 * Pairs a JSON payload with the owner key, kind, entity id, and account and subject ids it belongs
 * to.
 */
package com.vellenex.app.data.journey

data class JourneyProjectionEntity(
    val ownerKey: String, val kind: String, val entityId: String,
    val accountId: String, val subjectId: String, val payloadJson: String,
)
