/*
 * Immutable record of a key, name, availability flag and data string, compared by value.
 */
package com.vellenex.app.ui.journey

data class Hdeb(val key: String, val name: String, val available: Boolean, val data: String)
