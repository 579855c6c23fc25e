package com.vellenex.app.data.journey

/**
 * Keeps, per tier, the optional items and the SKU id of each item chosen for checkout, so the
 * checkout draft can be rebuilt with [draftOfPackageId].
 */
object PackageSelection {
    private val pending = mutableMapOf<String, Pending>()

    /** Remember what a tier's order should name. Blank tier ids are ignored. */
    fun remember(tierId: String, optionalIds: Set<String>, skuIds: Map<String, String>) {
        if (tierId.isBlank()) return
        // A later call for the same tier replaces the earlier choice wholesale.
        pending[tierId] = Pending(optionalIds, skuIds)
    }

    /** The draft for a tier, built fresh from the package id plus whatever was chosen. */
    fun draftFor(tierId: String?): CheckoutDraft? {
        // A null tier, or one never remembered, gets empty optionals and SKU ids, so the draft
        // names only the package.
        val choice = tierId?.let { pending[it] }
        return draftOfPackageId(
            tierId,
            choice?.optionalIds ?: emptySet(),
            choice?.skuIds ?: emptyMap(),
        )
    }

    /** Forget a tier's remembered selection. */
    fun clearDraft(tierId: String?) {
        tierId?.let { pending.remove(it) }
    }

    private data class Pending(
        val optionalIds: Set<String>,
        val skuIds: Map<String, String>,
    )
}
