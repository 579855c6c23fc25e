/*
 * Plain data row pairing an id with fit and note strings.
 */
package com.vellenex.app.ui

data class FitRow(
    val id: String,
    val fit: String,
    val note: String,
)
