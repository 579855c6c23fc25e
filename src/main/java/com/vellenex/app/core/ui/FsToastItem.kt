/*
 * One toast, identified by an id that FsToastHostState issues in show.
 */
package com.vellenex.app.core.ui

data class FsToastItem(val id: Long, val message: String)
