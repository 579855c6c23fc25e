/*
 * Immutable alarm record holding an id, a time of day, a repeat string, an on/off flag and a scene
 * number.
 */
package com.vellenex.app.ble

data class AlarmItem(
    val id: Int,
    val hour: Int,
    val minute: Int,
    val repeat: String,
    val open: Boolean,
    val scene: Int = 0,
)
