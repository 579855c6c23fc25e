package com.vellenex.app.ui.home

/**
 * 本地样本按证据级别统计：厂商派生（[SampleEntity.vendorDerived]）
 * 与实测（quality GOOD / ACCEPTABLE / OK 或空）分开计数。
 */
data class RingEvidenceCounts(val measured: Int, val vendorDerived: Int)
