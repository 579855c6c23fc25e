/*
 * Lists four review states; their ordinals follow the declared order, Pending first.
 */
package com.vellenex.app.data.model

enum class ReviewProfessionalStatus { Pending, NeedsData, NeedsReview, Confirmed }
