package com.vellenex.app.ui.service

/**
 * As a data class, entries are equal only when all five fields match.
 */
internal data class BrandDevice(val key: String, val name: String, val img: Int, val desc: String, val rd: Boolean)
