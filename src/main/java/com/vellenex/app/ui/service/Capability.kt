/*
 * Pairs a capability's name with a note and a status label.
 */
package com.vellenex.app.ui.service

data class Capability(val name: String, val note: String, val status: String)
