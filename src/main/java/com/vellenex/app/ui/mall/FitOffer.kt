/*
 * Holds one fit-checked offer: its verdict and reasons, the layer, domain and methods it targets,
 * and the label and route for its next step.
 */
package com.vellenex.app.ui.mall

import com.vellenex.app.data.mock.FitVerdict
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod

/**
 * The price and preview flag default to null and false; the layer and gap kind are nullable.
 */
data class FitOffer(
    val id: String,
    val kind: FitKind,
    val title: String,
    val subtitle: String,
    val fit: FitVerdict,
    val reasons: List<String>,
    val layer: Layer?,
    val domain: Domain,
    val methods: List<WuMethod>,
    val gapKind: GapKind?,
    val nextLabel: String,
    val nextRoute: String,
    val priceFen: Int? = null,
    val track: String,
    val previewOnly: Boolean = false,
)
