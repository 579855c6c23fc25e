package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/** 目录覆盖响应（与后端 JSON 对齐） */
data class CatalogOverrideDto(
    val items: List<CatalogOverrideItemDto> = emptyList(),
    val version: Int = 0,
    @SerializedName("updated_at") val updatedAt: String? = null
)
