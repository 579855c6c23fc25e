/*
 * Orders candidates of the same kind with one fixed comparator and reduces them to a single
 * primary pick plus a capped list of alternates. It also finds the first disease name contained in
 * a search query. normalize depends entirely on rank, so changing the comparator changes which
 * candidate becomes primary.
 */
package com.vellenex.app.domain.care

/**
 * 同类商品归一/聚合（静态规则；重跑可复现）。
 *
 * 排序（明文，给人看）：已适配 > 基础支持 > 无替代优先 > 价格。
 * 每个"需求点/场景"只暴露 1 个主推 + 2 个备选，不堆列表、不做搭售。
 */
object MallNormalization {

    /** 单个候选（适配状态与价格，纯数据，不耦合领域模型） */
    data class Candidate(
        val id: String,
        val name: String,
        val priceFen: Int,
        val eligible: Boolean,     // 已适配
        val hasAlternative: Boolean, // 是否存在同场景明确替代品（false 更靠前）
        val roleRank: Int,         // 角色排序，越小越靠前
    )

    /** 归一结果：唯一主推 + ≤2 备选 + 口径（展示用短句） */
    data class Group(
        val primary: Candidate?,
        val alternates: List<Candidate>,
        /** 排序口径或无候选时的说明（一句话） */
        val reason: String,
    )

    /** 排序口径的明文说明 */
    const val RULE = "排序：已适配 → 基础支持 → 无替代优先 → 价格；只给 1 主选 + 2 备选，不做搭售"

    /** 对一组同类候选归一：返回 1 主选 + ≤2 备选（不搭售、不堆货） */
    fun normalize(list: List<Candidate>, maxAlternates: Int = 2): Group {
        val ranked = rank(list)
        if (ranked.isEmpty()) {
            return Group(null, emptyList(), "本场景暂无合格候选，不硬凑推荐")
        }
        val primary = ranked.first()
        // A negative maxAlternates is clamped to zero instead of making take throw. Example: five
        // ranked candidates with the default 2 give the second and third as alternates.
        val alternates = ranked.drop(1).take(maxAlternates.coerceAtLeast(0))
        return Group(primary, alternates, RULE)
    }

    /** 排序（稳定、可复现）：已适配 → 基础支持 → 无替代 → 价格升序 */
    fun rank(list: List<Candidate>): List<Candidate> =
        list.sortedWith(
            compareBy<Candidate>(
                { if (it.eligible) 0 else 1 },       // 已适配最前
                { it.roleRank },
                { if (it.hasAlternative) 1 else 0 }, // 无替代（false）优先
                { it.priceFen },
            ),
        )

    /**
     * 返回查询中命中的第一个病种名（查询与病种名均至少 2 字），未命中返回 null。
     */
    fun diseaseHit(query: String, diseaseNames: List<String>): String? {
        val q = query.trim()
        if (q.length < 2) return null
        // Names shorter than two characters are skipped, and the first match in list order wins
        // even if a later name is longer.
        return diseaseNames.firstOrNull { it.length >= 2 && q.contains(it) }
    }
}
