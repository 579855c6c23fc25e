/*
 * Two-valued choice between a plain reset and a factory reset.
 */
package com.vellenex.app.ui.health

enum class ResetKind { Reset, Factory }
