/*
 * One risk row in the report; its value may be absent.
 */
package com.vellenex.app.ui.health

internal data class EcgRiskItem(
    val title: String,
    val indexLabel: String,
    val value: Int?,
    val method: String,
)
