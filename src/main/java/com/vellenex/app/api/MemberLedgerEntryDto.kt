package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/** 会员货款账 — 单条账目, 带记账后余额 (balance_after_fen). */
data class MemberLedgerEntryDto(
    @SerializedName("entry_id") val entryId: String = "",
    val kind: String = "",
    @SerializedName("amount_fen") val amountFen: Int = 0,
    @SerializedName("balance_after_fen") val balanceAfterFen: Int = 0,
    val note: String = "",
    @SerializedName("created_at") val createdAt: String = "",
)
