/*
 * Holds three integer counts, high, medium and browse, each defaulting to zero.
 */
package com.vellenex.app.api

data class AiMatchConfidenceDto(val high: Int = 0, val medium: Int = 0, val browse: Int = 0)
