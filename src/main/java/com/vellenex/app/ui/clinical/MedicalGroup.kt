package com.vellenex.app.ui.clinical

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Titled group whose items are kept in list order.
 */
private data class MedicalGroup(
    val title: String,
    val desc: String,
    val icon: ImageVector,
    val items: List<MedicalGroupItem>,
)
