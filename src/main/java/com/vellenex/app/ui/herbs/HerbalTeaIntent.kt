package com.vellenex.app.ui.herbs

// One-shot handoff of a sku id: [open] stores it, [consume] hands it out once.
object HerbalTeaIntent {
    /**
     * A second open before consume replaces the earlier id; only the latest is returned.
     */
    private var skuId: String? = null

    fun open(skuId: String) { this.skuId = skuId }

    /** Returns the pending sku id once, then clears it. */
    fun consume(): String? = skuId.also { skuId = null }
}
