/*
 * Batch line pairing a standard amount and a weighed amount, both integers.
 */
package com.vellenex.app.data.mock

data class DispensingBatch(val item: String, val batchNo: String, val standardG: Int, val weighedG: Int)
