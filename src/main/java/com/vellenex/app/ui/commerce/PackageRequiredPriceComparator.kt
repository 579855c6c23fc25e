package com.vellenex.app.ui.commerce

import com.vellenex.app.data.model.PackageTier

// Orders packages by the summed price of the first tier's required components.
private class PackageRequiredPriceComparator : Comparator<Pair<Any, List<PackageTier>>> {

    /**
     * Only the first tier counts; a package with no tiers throws NoSuchElementException.
     */
    override fun compare(o1: Pair<Any, List<PackageTier>>, o2: Pair<Any, List<PackageTier>>): Int =
        compareValues(
            requiredPriceFen(o1.second.first()),
            requiredPriceFen(o2.second.first()),
        )

    /**
     * A tier with no required components sums to 0.
     */
    private fun requiredPriceFen(tier: PackageTier): Int =
        tier.components.filter { it.required }.sumOf { it.priceFen }
}
