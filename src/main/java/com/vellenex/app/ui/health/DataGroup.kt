/*
 * Holds a titled, hinted list of data entries for display.
 */
package com.vellenex.app.ui.health

data class DataGroup(val title: String, val hint: String, val entries: List<DataEntry>)
