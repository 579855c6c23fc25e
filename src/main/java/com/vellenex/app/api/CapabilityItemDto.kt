/*
 * One capability entry holding a name, a kind read from derived_kind, a unit and a sampling
 * description.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class CapabilityItemDto(
    val name: String,                         // 能力名字或标识符
    @SerializedName("derived_kind")
    val derivedKind: String,
    val unit: String,                         // 数据单位或指标单位
    val sampling: String                      // 采样频率/方式
)
