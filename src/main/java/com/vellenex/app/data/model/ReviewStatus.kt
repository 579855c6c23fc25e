/*
 * Enumerates three review states; their ordinals follow declaration order: Unreviewed 0, Reviewed
 * 1, Stale 2.
 */
package com.vellenex.app.data.model

enum class ReviewStatus { Unreviewed, Reviewed, Stale }
