/*
 * Pairs a domain key with its short and full display labels and an icon.
 */
package com.vellenex.app.ui.onboarding

import androidx.compose.ui.graphics.vector.ImageVector
import com.vellenex.app.data.model.Domain

data class DomainMeta(
    val key: Domain,
    val short: String,
    val name: String,
    val icon: ImageVector,
)
