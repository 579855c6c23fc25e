package com.vellenex.app.data.content

/** Severity tone for a reference-range band. */
enum class RefBandTone { Low, Normal, High, Alert, Critical }
