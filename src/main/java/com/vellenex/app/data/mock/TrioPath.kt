/*
 * Holds one named path's status, its display label and a rule, all as plain strings.
 */
package com.vellenex.app.data.mock

data class TrioPath(val name: String, val status: String, val statusLabel: String, val rule: String)
