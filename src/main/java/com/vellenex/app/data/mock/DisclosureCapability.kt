/*
 * Holds one named capability whose status and note are free-form strings.
 */
package com.vellenex.app.data.mock

data class DisclosureCapability(val name: String, val status: String, val note: String)
