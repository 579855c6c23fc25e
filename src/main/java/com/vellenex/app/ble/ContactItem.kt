/*
 * Immutable contact entry with an id, name and phone number; sos defaults to false.
 */
package com.vellenex.app.ble

data class ContactItem(val id: Int, val name: String, val phone: String, val sos: Boolean = false)
