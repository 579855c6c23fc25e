/*
 * Storage contract through which DemoState persists the panel flag and the edited script text.
 */
package com.vellenex.app.core.demo

interface DemoPrefs {
    fun loadPanelOpen(): Boolean
    fun savePanelOpen(v: Boolean)
    fun loadScript(key: String): String?
    fun saveScript(key: String, text: String?)
}
