/*
 * Maps free-text item names onto a fixed list of partner drug entries. A name matches an entry
 * when either string contains the other, checking brand and generic names. The first entry in list
 * order wins, and batch matching drops repeated ids.
 */
package com.vellenex.app.data.clinical

/** 合作药企与品种白名单（静态配置）。 */
object PharmaWhitelist {
    val all = listOf(
        PharmaWhitelistEntry(
            id = "rx-metformin-glucophage",
            genericName = "盐酸二甲双胍缓释片",
            brandName = "格华止",
            manufacturer = "中美上海施贵宝制药有限公司",
            note = "糖尿病前期/2 型经医师评估后引用；须处方与审方",
        ),
        PharmaWhitelistEntry(
            id = "rx-metformin-cspc",
            genericName = "盐酸二甲双胍片",
            brandName = "二甲双胍片",
            manufacturer = "石药集团欧意药业有限公司",
            note = "同通用名国产名企规格；审方锁定批号",
        ),
        PharmaWhitelistEntry(
            id = "rx-acarbose-glucobay",
            genericName = "阿卡波糖片",
            brandName = "拜唐苹",
            manufacturer = "拜耳医药保健有限公司",
            note = "餐后血糖为主路径；须处方；注意胃肠道反应告知",
        ),
    )

    fun matchByItemName(name: String): PharmaWhitelistEntry? {
        val n = name.trim()
        // An empty n is contained in every name, so without this check it would match the first
        // entry.
        if (n.isBlank()) return null
        // For example, "二甲双胍" is inside both metformin generic names, so the first entry is
        // returned.
        return all.firstOrNull { entry ->
            n.contains(entry.brandName) ||
                n.contains(entry.genericName) ||
                entry.brandName.contains(n) ||
                entry.genericName.contains(n)
        }
    }

    /**
     * Names with no match are dropped, and an entry hit by several names is kept only once, at its
     * first position.
     */
    fun matchesForNames(names: Iterable<String>): List<PharmaWhitelistEntry> =
        names.mapNotNull { matchByItemName(it) }.distinctBy { it.id }
}
