package com.vellenex.app.data.content

/** One legend entry pairing a label with a tone. */
data class RefLegend(val label: String, val tone: RefBandTone)
