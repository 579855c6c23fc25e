/*
 * Apnea monitoring settings: an enable flag, start and end strings, a minimum oxygen value and a
 * duration.
 */
package com.vellenex.app.ble

data class ApneaConfig(val open: Boolean, val start: String, val end: String, val minOxygen: Int, val duringTime: Int)
