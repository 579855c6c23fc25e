/*
 * Renders the "fit conclusion" card for one pathway from fixed tables kept in this file.
 * FIT_ROWS_BY_PATHWAY maps a pathway id to rows of item id, fit status and note. FitSection looks
 * up those rows and shows each one as a status chip and a note. The chip text comes from
 * FIT_LABELS and its colour from fitTone. For "sleep" only, it first shows two GapRouting.decide
 * results and a product-gap check, all built from constant inputs. A footer disclaimer closes the
 * card for every pathway.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.domain.theory.GapRouting

/*
 * 适配结论（FsSectionCard + FitChip 的 eligible / needs_review / blocked /
 * unknown 语义色）。这里只渲染结论 + 理由（不构成个体化医疗建议）。睡眠路径
 * 顶部另外陈列 GapRouting 路由决策 + 待补用品参考。
 */
internal val FIT_LABELS = mapOf(
    "eligible" to "已适配",
    "needs_review" to "待复核",
    "blocked" to "不建议",
    "unknown" to "资料不足",
)

// 睡眠路径
internal val FIT_ROWS_SLEEP = listOf(
    FitRow("c-t1", "eligible", "适配依据：关联假设 A/B 与整体状态的节律目标"),
    FitRow("c-p1", "eligible", "境（环境与作息）的待补数据改善；已有同类用品可继续用"),
    FitRow("c-p2", "needs_review", "待用户确认无相关过敏史（需要补的数据：体 · 身体与体征）"),
)

// 血压路径
internal val FIT_ROWS_HTN = listOf(
    FitRow("p-06", "needs_review", "血压路径：血氧为背景观察，不替代血压测量；夜间血氧最低 92%（按设备推算）；需用合规指夹设备补齐待补数据"),
    FitRow("p-07", "needs_review", "与降压药相互作用以药师为准；放松支持候选（压力来源已记录）；安全筛查（过敏/合并用药）未完成前不出「已适配」结论"),
    FitRow("p-09", "needs_review", "与降压药相互作用以药师为准；矿物质待补数据候选支持；限制更强：须先专业评估"),
    FitRow("p-11", "needs_review", "血压路径：压力管理为辅助背景；呼吸引导 + 解压工具属于解郁（压力）的行为支持包含项；非医疗器械，无专业启动条件"),
    FitRow("drug-01", "blocked", "合并降压用药者：镇静类中成药与降压药的相互作用为阻断情形，须医师/药师决定；药品按药品专用流程零售；平台不做病种标签推荐"),
    FitRow("c-t1", "needs_review", "不与医疗指示冲突；睡前安神节律练习任务包按批准路径发布；整体状态目标 → 关联假设 A/B → 具体指标逐层对应"),
)

// 糖代谢路径
internal val FIT_ROWS_GLU = listOf(
    FitRow("p-01", "needs_review", "糖代谢路径：含糖量需健康管理师复核，与路径饮食记录合并采集，不单独打卡；无相关过敏史（用户已确认）；食品类不涉疗效宣称，按普通单品六步核对"),
    FitRow("p-04", "needs_review", "糖代谢路径：蛋白来源与血脂目标关系待营养复核；过敏原信息待供应链同步，安全筛查挂起，不出「已适配」结论"),
    FitRow("p-07", "needs_review", "成分与摄入限制待复核；放松支持候选（压力来源已记录）；安全筛查（过敏/合并用药）未完成前不出「已适配」结论"),
    FitRow("p-09", "needs_review", "成分复核；矿物质待补项候选支持；限制更强：须先专业评估"),
    FitRow("p-10", "needs_review", "碳水构成待营养复核；药食同源目录内食材（百合/莲子/小米）；家常饮食替代成立的养正支持"),
    FitRow("c-t1", "needs_review", "多病种共用计划时仅合并非医疗任务；时间负担冲突由用户选时间/简化草案；睡前安神节律练习任务包按批准路径发布"),
)

// 尿酸路径
internal val FIT_ROWS_UA = listOf(
    FitRow("p-01", "needs_review", "尿酸管理路径：成分与嘌呤摄入限制需药师复核后给出结论；无相关过敏史（用户已确认）；食品类不涉疗效宣称，按普通单品六步核对"),
    FitRow("p-04", "blocked", "尿酸路径：禽蛋嘌呤等级与路径限制冲突，先阻断并给出无购买替代；过敏原信息待供应链同步，安全筛查挂起"),
    FitRow("p-10", "needs_review", "嘌呤等级低，复核后可入选；药食同源目录内食材（百合/莲子/小米）；家常饮食替代成立的养正支持"),
    FitRow("c-t1", "needs_review", "受影响候选单独复核；睡前安神节律练习任务包按批准路径发布；整体状态目标 → 关联假设 A/B → 具体指标逐层对应"),
    FitRow("c-p2", "blocked", "成分/摄入限制冲突时阻断受影响候选；待用户确认无相关过敏史——当前保持等待，不影响其余包含项"),
    FitRow("sku-nut-an", "needs_review", "成分与嘌呤等级待复核；酸枣仁百合饮 + 百合莲子小米粥料（药食同源目录内食材，非治疗用途）；过敏史待补充"),
)

// 路径 id → 适配行
internal val FIT_ROWS_BY_PATHWAY = mapOf(
    "sleep" to FIT_ROWS_SLEEP,
    "hypertension" to FIT_ROWS_HTN,
    "glucose" to FIT_ROWS_GLU,
    "uric_acid" to FIT_ROWS_UA,
)

/**
 * Maps a fit status string to a chip tone, for example "needs_review" gives Gold. Any other
 * string, including "unknown" or a misspelled status, falls to Neutral.
 */
internal fun fitTone(fit: String): FsTone =
    when (fit) {
        "eligible" -> FsTone.Jade
        "needs_review" -> FsTone.Gold
        "blocked" -> FsTone.Warn
        else -> FsTone.Neutral
    }

/**
 * Draws everything inside one card. The sleep-only routing block is drawn first, then the pathway
 * rows, then the footer.
 */
@Composable
internal fun FitSection(pathway: String) {
    FsSectionCard(title = "适配结论") {
        // Only the exact id "sleep" shows the routing block. Every other id, including unmapped
        // ones, goes straight to the rows.
        if (pathway == "sleep") {
            Text("待补项判定（step 2 · GapRouting 同源）", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            // The kind name and call-to-action label shown below are read from the returned
            // decisions, so this text follows GapRouting's mapping rather than fixed wording.
            val gapDecision = GapRouting.decide(Domain.D, "晚间咖啡因摄入", explicitKind = GapKind.EvidenceGap)
            val envDecision = GapRouting.decide(Domain.E, "卧室光线偏亮", explicitKind = GapKind.EnvironmentGap)
            Text(
                "晚间咖啡因 · ${gapDecision.gapKind.displayName} → ${gapDecision.ctaLabel}",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
            )
            Text(
                "卧室光线 · ${envDecision.gapKind.displayName} → ${envDecision.ctaLabel}",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
            )
            // Built again from constants on each recomposition, so the result shown never depends
            // on user data.
            val blocked =
                GapRouting.ProductGapCheck(
                    true,
                    listOf("眼罩"),
                    "非医疗器械",
                    budgetOk = true,
                )
            // On a pass, existing items are joined with joinToString's default ", " separator, so
            // the one-item list shows just "眼罩". On a fail, the check's blockReason is shown
            // instead.
            Text(
                if (GapRouting.productEligible(blocked)) {
                    "待补用品参考：四项核查通过，可进入选品；已有用品：${blocked.existingItems.joinToString()}"
                } else {
                    "待补用品参考：四项未过 → ${blocked.blockReason}，改走行为方案"
                },
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
            )
            Spacer(Modifier.height(8.dp))
        }
        // A pathway id with no table entry becomes an empty list through orEmpty, so no rows are
        // drawn and nothing throws. For example, "sleep" draws 3 rows and "hypertension" draws 6.
        FIT_ROWS_BY_PATHWAY[pathway].orEmpty().forEach { r ->
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // If a status has no entry in FIT_LABELS, the chip shows the raw status string.
                // For example, "blocked" shows "不建议" in the Warn tone.
                FsStatusChip(FIT_LABELS[r.fit] ?: r.fit, fitTone(r.fit))
                Spacer(Modifier.width(8.dp))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Notes use a lower alpha (0.45) than the routing lines (0.65), which sets
                    // them visually below the chip.
                    Text(r.note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // Always shown, even when the pathway has no rows, so the disclaimer never drops out of
        // the card.
        Text(
            "结论为六步适配输出（已适配 / 待复核 / 不建议 / 资料不足），不构成个体医疗结论；选中预算上限 / 时间偏好后按所选约束信号重算。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
        )
    }
}
