/*
 * Declares two package-level compile-time string key constants.
 */
package com.vellenex.app

const val KEY_SUBJECT = "vellenex_subject"

const val KEY_DEMO_PANEL = "demo_panel_open"
