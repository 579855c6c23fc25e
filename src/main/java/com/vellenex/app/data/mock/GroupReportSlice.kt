/*
 * One report slice, identified by key and labeled; value is nullable, sample is not.
 */
package com.vellenex.app.data.mock

data class GroupReportSlice(val key: String, val label: String, val sample: Int, val value: Double?)
