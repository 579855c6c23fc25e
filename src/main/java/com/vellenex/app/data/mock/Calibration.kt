/*
 * Two independent flags plus a note, so required without enabled can still be represented.
 */
package com.vellenex.app.data.mock

data class Calibration(val required: Boolean, val enabled: Boolean, val note: String)
