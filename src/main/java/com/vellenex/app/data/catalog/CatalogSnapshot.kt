package com.vellenex.app.data.catalog

import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.PackageTier

/**
 * A snapshot of the whole catalog: packages, chronic packages, products, pathways and diseases,
 * tagged with its [version].
 */
data class CatalogSnapshot(
    val version: Int = 0,
    val packages: List<PackageTier> = emptyList(),
    val chronicPackages: List<MockFixtures.ChronicPackage> = emptyList(),
    val products: List<MallProduct> = emptyList(),
    val pathways: List<MockFixtures.CatalogPathway> = emptyList(),
    val diseases: List<CatalogDisease> = emptyList()
)
