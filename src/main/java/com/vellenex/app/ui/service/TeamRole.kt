/*
 * Holds one team role record as six string fields, compared by value.
 */
package com.vellenex.app.ui.service

data class TeamRole(val key: String, val role: String, val name: String, val org: String, val scope: String, val sla: String)
