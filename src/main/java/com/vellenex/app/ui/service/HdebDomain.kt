/*
 * Plain value holding a key, a name and a user string.
 */
package com.vellenex.app.ui.service

data class HdebDomain(val key: String, val name: String, val user: String)
