package com.vellenex.app.domain

/** 定位点（附带采集时间）。 */
data class GeoPoint(val lat: Double, val lon: Double, val atMillis: Long)
