/*
 * Request body carrying free-form evidence as a map, empty by default.
 */
package com.vellenex.app.api

data class SteadyEvidenceRequest(
    val evidence: Map<String, Any> = emptyMap(),
)
