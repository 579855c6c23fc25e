/*
 * Builds and caches a pathway theory for each disease id starting with "cond-", combining the
 * catalog disease entry, its plan and an optional theory spec. of is the entry point: it filters
 * ids, then fills the cache through build. build returns null when the catalog entry or the plan
 * is missing. Otherwise it lists evidence requirements, maps plan methods to coverage rules, and
 * adds per-layer focus text and red flags.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.data.tcm.DiseasePlanRegistry
import com.vellenex.app.data.tcm.DiseaseTheoryRegistry
import com.vellenex.app.data.tcm.TcmCatalog

/**
 * 把疾病目录条目与病种方案综合成疾病路径的 [TheoryRegistry.PathwayTheory]。
 *
 * 对所有 cond-* 病种通用：名称/综述/警示来自疾病条目本身，「还差什么」来自病种的
 * 观察项、方法与饮食关键，另补一个「主要困扰」锚点。结果按路径 id 缓存。
 */
internal object DiseasePathwayTheory {

    /**
     * Keyed by pathway id; only successful builds are stored, and nothing is ever evicted.
     */
    private val cache = HashMap<String, TheoryRegistry.PathwayTheory>()

    fun of(pathwayId: String?): TheoryRegistry.PathwayTheory? {
        // Ids outside the cond- family return null before the cache is touched.
        if (pathwayId == null || !pathwayId.startsWith("cond-")) return null
        // getOrPut is inline, so the return null inside the lambda leaves of itself without
        // storing anything; a missing disease or plan is looked up again on every call.
        return cache.getOrPut(pathwayId) { build(pathwayId) ?: return null }
    }

    private fun build(id: String): TheoryRegistry.PathwayTheory? {
        // Disease and plan are both required, while the spec may be null and each use of it below
        // falls back to generic text.
        val disease = TcmCatalog.diseasesById[id] ?: return null
        val plan = DiseasePlanRegistry.of(id) ?: return null
        val spec = DiseaseTheoryRegistry.of(id)

        // Requirement order is fixed: the H, D and E anchors, one B entry per plan indicator, then
        // medication and prior diagnosis; only the diagnosis entry passes false for the boolean
        // flag.
        val requirements = buildList {
            add(
                TheoryRegistry.EvidenceRequirement(
                    "$id-h1", Domain.H,
                    "主要困扰与执行负担", true,
                    spec?.h ?: "该病种的情绪、睡眠与执行负担",
                    "在建档中补充主要困扰",
                ),
            )
            add(
                TheoryRegistry.EvidenceRequirement(
                    "$id-d1", Domain.D,
                    "饮食与习惯", true,
                    DiseaseTheoryRegistry.dietOf(id) ?: "该病种的饮食结构与进食时间",
                    "记录 3 天饮食与习惯",
                ),
            )
            add(
                TheoryRegistry.EvidenceRequirement(
                    "$id-e1", Domain.E,
                    "作息与环境条件", true,
                    spec?.e ?: "该病种的作息与环境约束",
                    "确认作息与环境条件",
                ),
            )
            // Indicator ids are 1-based, so a plan with indicators [a, b] yields "$id-b1" and
            // "$id-b2".
            plan.indicators.forEachIndexed { i, ind ->
                add(
                    TheoryRegistry.EvidenceRequirement(
                        "$id-b${i + 1}", Domain.B,
                        ind, true,
                        "该病种的观察项，按实际测量或记录填写", "测量或记录$ind",
                    ),
                )
            }
            add(
                TheoryRegistry.EvidenceRequirement(
                    "$id-rx", Domain.B,
                    "当前用药", true,
                    "是否用药、药名与执行情况", "补充用药信息或确认未用药",
                ),
            )
            add(
                TheoryRegistry.EvidenceRequirement(
                    "$id-dx", Domain.B,
                    "既往诊断与检查", false,
                    "诊断、化验、影像与复查节点", "可稍后补传病历",
                ),
            )
        }

        val methodCoverage = plan.methods.map { m ->
            val method = WuMethod.entries.firstOrNull { it.displayName == m.method } ?: WuMethod.Ding
            // 主法 and 辅法 both count as Established and 协同 as Sparse; any other role, including 未建立
            // or an unknown string, becomes NotEstablished.
            val cov = when (m.role) {
                "主法" -> TheoryRegistry.MethodCoverage.Established
                "协同" -> TheoryRegistry.MethodCoverage.Sparse
                "辅法" -> TheoryRegistry.MethodCoverage.Established
                else -> TheoryRegistry.MethodCoverage.NotEstablished
            }
            // main is true only for 主法; the note uses fixed text only for 未建立, so any other role
            // shows as "role：action".
            TheoryRegistry.MethodCoverageRule(
                method = method,
                coverage = cov,
                main = m.role == "主法",
                note = if (m.role == "未建立") "未建立——按真实需求稀疏建立" else "${m.role}：${m.action}",
            )
        }

        return TheoryRegistry.PathwayTheory(
            pathwayId = id,
            name = disease.name,
            goal = disease.summary,
            layerFocus = mapOf(
                Layer.Zongshen to "先把目标收敛为「${plan.overall}」的可观察节律",
                Layer.Zhoushen to "待验证假设：${plan.hypotheses.take(2).joinToString("；")}",
                Layer.Cangshen to "可直接引用的事实：${spec?.h ?: disease.name}；${plan.indicators.joinToString("、")}",
            ),
            requirements = requirements,
            methodRules = methodCoverage,
            redFlags = disease.redFlags.map { "出现$it → 及时就医，App 不给出自行处理建议" },
        )
    }
}
