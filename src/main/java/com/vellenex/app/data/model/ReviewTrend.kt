/*
 * Enumerates three trend directions; their ordinals follow declaration order: Up 0, Down 1, Flat
 * 2.
 */
package com.vellenex.app.data.model

enum class ReviewTrend { Up, Down, Flat }
