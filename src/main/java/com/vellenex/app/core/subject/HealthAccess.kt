/*
 * Whether health access is allowed, with a list of scope strings that defaults to empty.
 */
package com.vellenex.app.core.subject

data class HealthAccess(val allowed: Boolean, val scope: List<String> = emptyList())
