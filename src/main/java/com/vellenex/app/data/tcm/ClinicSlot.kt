/*
 * Pairs one date string with the time strings listed for it.
 */
package com.vellenex.app.data.tcm

data class ClinicSlot(val date: String, val times: List<String>)
