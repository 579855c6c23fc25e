package com.vellenex.app.ui.service

/**
 * Holds a pending booking category id handed over from another screen; it is read and
 * cleared once by [consume]. A blank id clears the pending value.
 */
object BookingPrefill {
    /**
     * Volatile makes a value offered on one thread visible to consume on another.
     */
    @Volatile private var pendingCategoryId: String? = null

    fun offer(categoryId: String) {
        pendingCategoryId = categoryId.takeIf { it.isNotBlank() }
    }

    fun consume(): String? {
        val v = pendingCategoryId
        pendingCategoryId = null
        return v
    }
}
