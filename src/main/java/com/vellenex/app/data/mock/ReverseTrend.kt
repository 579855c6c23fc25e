/*
 * Lists four trend values, with Insufficient kept apart from Improving, Stable and Worsening.
 */
package com.vellenex.app.data.mock

enum class ReverseTrend {
    Improving, Stable, Worsening, Insufficient,
}
