package com.vellenex.app.ui.commerce

import com.vellenex.app.data.model.PackageTier

// Orders tiers by the summed price of their required components.
private class TierRequiredPriceComparator : Comparator<PackageTier> {

    override fun compare(o1: PackageTier, o2: PackageTier): Int =
        compareValues(requiredPriceFen(o1), requiredPriceFen(o2))

    /**
     * Required 300 and 200 plus optional 100 gives 500; optional prices never count.
     */
    private fun requiredPriceFen(tier: PackageTier): Int =
        tier.components.filter { it.required }.sumOf { it.priceFen }
}
