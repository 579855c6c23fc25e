/*
 * Three roles a formula can take: Foundation, Neutral or Disease.
 */
package com.vellenex.app.ui.formulas

internal enum class FoundationFormulaRole {
    Foundation,
    Neutral,
    Disease
}
