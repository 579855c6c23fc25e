package com.vellenex.app.data.content

/** Product display detail. */
data class ProductProfile(
    val productId: String,
    val positioning: String,
    val specification: String,
    val ingredients: List<String>,
    val mechanism: List<String>,
    val suitableFor: List<String>,
    val notSuitableFor: List<String>,
    val usage: List<String>,
    val interactions: List<String>,
    val storage: String,
    val alternatives: String,
    val evidence: List<String>,
    val evidenceLevel: String,
)
