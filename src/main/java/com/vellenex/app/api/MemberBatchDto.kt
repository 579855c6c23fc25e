package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/** 会员分期 — 单个阶段批次. status 缺省为 "planned"; 时间戳字段缺省为 null (值不存在). */
data class MemberBatchDto(
    @SerializedName("batch_id") val batchId: String = "",
    val seq: Int = 0,
    @SerializedName("planned_date") val plannedDate: String = "",
    val items: List<MemberTierItemDto> = emptyList(),
    @SerializedName("goods_value_fen") val goodsValueFen: Int = 0,
    @SerializedName("goods_value_yuan") val goodsValueYuan: String = "",
    val status: String = "planned",
    @SerializedName("shipped_at") val shippedAt: String? = null,
    @SerializedName("delivered_at") val deliveredAt: String? = null,
    @SerializedName("signed_at") val signedAt: String? = null,
)
