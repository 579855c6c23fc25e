/*
 * Plain value pairing a name with a user string, compared by both.
 */
package com.vellenex.app.ui.service

data class FiveMethod(val name: String, val user: String)
