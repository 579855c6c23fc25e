package com.vellenex.app.ui.me

/** 关于 VELLENEX 的四个分栏；of 按 key 解析，未知 key 回落到 Brand。 */
private enum class AboutTab(val key: String, val label: String) {
    Brand("brand", "品牌世界"),
    Professional("professional", "专业体系"),
    Disclosure("disclosure", "机构公示"),
    Why("why", "为什么");

    /**
     * Keys compare case-sensitively; a duplicate key would hide later entries.
     */
    companion object { fun of(key: String): AboutTab = entries.firstOrNull { it.key == key } ?: Brand }
}
