package com.vellenex.app.api

/**
 * 售后工单列表。
 */
data class AfterSaleListDto(
    val items: List<AfterSaleCaseDto> = emptyList(),
    val total: Int = 0,
)
