/*
 * Three states a gap can be in, with no display labels.
 */
package com.vellenex.app.data.model

enum class GapStatus { Open, Addressed, Declined }
