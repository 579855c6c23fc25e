/*
 * Value record pairing a Domain with four strings, equal when all five fields match.
 */
package com.vellenex.app.ui.mall

import com.vellenex.app.data.model.Domain

data class FitGap(val id: String, val domain: Domain, val label: String, val hint: String, val route: String)
