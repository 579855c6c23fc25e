/*
 * Fixed set of drug categories, each carrying its own display label string.
 */
package com.vellenex.app.data.mock

enum class DrugCategory(val label: String) {
    OTC("OTC"), Rx("Rx"), DecoctionPieces("饮片"), DecoctionService("代煎"),
}
