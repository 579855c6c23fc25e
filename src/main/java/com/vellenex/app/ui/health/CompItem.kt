/*
 * One named value with an optional unit, which defaults to empty.
 */
package com.vellenex.app.ui.health

data class CompItem(val name: String, val value: String, val unit: String = "")
