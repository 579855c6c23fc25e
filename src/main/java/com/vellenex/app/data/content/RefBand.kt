package com.vellenex.app.data.content

/** One band of a reference range. */
data class RefBand(val from: Double, val to: Double, val tone: RefBandTone)
