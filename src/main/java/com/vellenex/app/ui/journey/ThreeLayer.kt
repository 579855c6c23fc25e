/*
 * Immutable value holding four text fields: name, question, desc and dir.
 */
package com.vellenex.app.ui.journey

data class ThreeLayer(val name: String, val question: String, val desc: String, val dir: String)
