/*
 * Row from AnnualAnchorCompare.build; a missing daily value shows as a dash.
 */
package com.vellenex.app.domain.exam

data class AnnualAnchorRow(
    val label: String,
    val annualValue: String,
    val dailyValue: String,
    val note: String,
)
