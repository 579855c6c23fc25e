/*
 * Describes one domain with code, label and source strings plus a used flag.
 */
package com.vellenex.app.api

data class AiMatchDomainDto(
    val code: String = "",
    val label: String = "",
    val used: Boolean = false,
    val source: String = ""
)
