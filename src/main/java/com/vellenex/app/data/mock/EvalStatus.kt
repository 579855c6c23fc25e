/*
 * Three-level status that EvalDimension.status holds for each evaluated dimension.
 */
package com.vellenex.app.data.mock

enum class EvalStatus {
    Good,
    Limited,
    Insufficient,
}
