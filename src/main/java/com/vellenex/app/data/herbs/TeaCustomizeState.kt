package com.vellenex.app.data.herbs

/** 茶饮定制表单的选择态：全是字符串 id。 */
data class TeaCustomizeState(
    val pattern: String = "wind_heat",   // 证型
    val symptoms: List<String> = emptyList(), // 症状
    val crowd: String = "adult",         // 人群
    val constitution: String = "平和",   // 基础体质
    val season: String = "春",           // 应季
    val solarTerm: String = "",          // 二十四节气细化（可空）
    val taste: String = "清淡",          // 口味
    val potency: String = "常饮",        // 药性
    val sweeten: String = "少糖",        // 甜度
    val temp: String = "热饮",           // 温度
    val servings: String = "7",          // 份量
    val brew: String = "家庭代煎袋",     // 煎法
    val skuId: String = "",              // 代煎 SKU id
    val flags: List<String> = emptyList(),          // 底层体质安全标记 id（默认空）
    val tongue: String = "unknown",                  // 舌象
    val course: String = "prevent",                 // 用法
    val dose: String = "standard",                  // 强度档
    val timing: String = "bid",                     // 饮法
    val coldHeat: String = "无明显",                 // 寒热加减
    val gender: String = "不限",                     // 人群·性别
    val dietAvoids: List<String> = emptyList(),      // 忌口
    val addOnPicks: List<String> = emptyList(),      // 人工加料
    val dropPicks: List<String> = emptyList(),        // 人工减料
)
