/*
 * Lists five verdict outcomes, which include InsufficientData and Observing beside the other
 * three.
 */
package com.vellenex.app.data.mock

enum class ReverseVerdict {
    OnTrack,
    Achieved,
    NeedsAttention,
    InsufficientData,
    Observing,
}
