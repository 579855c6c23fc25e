/*
 * Four fixed kinds; their ordinals follow declaration order, so reordering changes them.
 */
package com.vellenex.app.ui.mall

enum class FitKind {
    Product,
    Package,
    HerbalTea,
    ClinicBooking
}
