/*
 * Holds a keyed pair of user text and description, compared by value.
 */
package com.vellenex.app.ui.service

data class ThreeLayer(val key: String, val user: String, val desc: String)
