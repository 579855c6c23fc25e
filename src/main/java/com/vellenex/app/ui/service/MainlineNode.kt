/*
 * Immutable node of key, description and badge text, compared by value.
 */
package com.vellenex.app.ui.service

data class MainlineNode(val key: String, val desc: String, val badge: String)
