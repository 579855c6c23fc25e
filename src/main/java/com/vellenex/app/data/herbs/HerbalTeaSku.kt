/*
 * Holds one herbal tea product record with its descriptive lists, avoidance notes, block flags and
 * two prices in fen, one for the decoction form and one for the granule form.
 */
package com.vellenex.app.data.herbs

data class HerbalTeaSku(
    val id: String,
    val name: String,
    val aka: String,
    val vernacular: String,
    val slang: List<String>,
    val patterns: List<String>,
    val crowds: List<String>,
    val seasons: List<String>,
    val tasteBias: List<String>,
    val nature: String,
    val herbsHint: List<String>,
    val addOns: List<String>,
    val droppable: List<String>,
    val foodAvoid: List<String>,
    val avoidNote: String,
    val blockFlags: List<String>,
    val priceFenDecoction: Int,
    val priceFenGranule: Int,
    val track: String,
    val regionNote: String = ""
) {
    /**
     * True only when track equals exactly "needs_rx_preview"; any other value, including a case
     * variant, gives false.
     */
    val needsRxPreview get() = track == "needs_rx_preview"
}
