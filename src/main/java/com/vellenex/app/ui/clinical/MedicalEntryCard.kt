package com.vellenex.app.ui.clinical

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Entry card that opens route when chosen.
 */
private data class MedicalEntryCard(
    val route: String,
    val icon: ImageVector,
    val label: String,
    val desc: String,
)
