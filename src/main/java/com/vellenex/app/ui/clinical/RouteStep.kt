package com.vellenex.app.ui.clinical

/** One step in a routing path. */
data class RouteStep(val label: String, val note: String)
