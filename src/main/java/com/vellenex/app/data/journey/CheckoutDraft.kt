/*
 * Holds one checkout draft for a package and pathway, and derives its total price and seller list
 * from the lines it contains.
 */
package com.vellenex.app.data.journey

data class CheckoutDraft(
    val packageId: String = "",
    val packageName: String = "",
    val pathwayId: String = "",
    val pathwayName: String = "",
    val tierName: String = "",
    val tagline: String = "",
    val supportLevel: String = "",
    val reviewCadence: String = "",
    val lines: List<CheckoutLine> = emptyList(),
) {
    /**
     * Counts a line that is required or selected, unless it is excluded, which overrides required;
     * e.g. quantity 2 at 500 fen adds 1000.
     */
    val totalFen: Int
        get() = lines
            .filter { it.required || it.selected }
            .filterNot { it.excluded }
            .sumOf { it.priceFen * it.quantity }

    /**
     * Uses the same line filter as totalFen, listing each seller once in first-seen order.
     */
    val sellers: List<String>
        get() = lines
            .filter { it.required || it.selected }
            .filterNot { it.excluded }
            .map { it.seller }
            .distinct()
}
