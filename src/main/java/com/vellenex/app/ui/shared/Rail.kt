/*
 * Identifies which of the three purchase rails a screen belongs to.
 */
package com.vellenex.app.ui.shared

enum class Rail {
    Package,
    Mall,
    Clinical,
}
