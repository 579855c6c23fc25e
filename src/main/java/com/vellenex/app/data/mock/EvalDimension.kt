/*
 * One evaluation dimension, identified by an EvalDimensionKey, rated by an EvalStatus and holding
 * its own EvalRow list.
 */
package com.vellenex.app.data.mock

data class EvalDimension(
    val key: EvalDimensionKey,
    val name: String,
    val caliper: String,
    val result: String,
    val status: EvalStatus,
    val quality: String,
    val rows: List<EvalRow>,
)
