/*
 * Renders the "why" panel of a plan as three cards: the three-layer positioning, the four evidence
 * domains and the five-method attribution. Each card chooses its source in the same way. A
 * non-null DiseasePlan supplies its own fields (overall, hypotheses, indicators, hdeb, methods,
 * categoryTemplate, stages). Otherwise the lines are built from the prescription's groups, items,
 * domain notes and not-established list. The code keeps no state and makes no calls other than
 * composing text and chips.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.data.tcm.DiseasePlan
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry

/**
 * A fixed caption lambda. No other code here reads it.
 */
internal val theorySubtitleLabel: @Composable () -> Unit = {
    Text(
        "神 / 食 / 境 / 体",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f)
    )
}

/**
 * 计划「为什么」面板——神论三层 / 四类证据 / 五法归属三节。
 *
 * 有病种种子 [DiseasePlan] 时按其 overall / hypotheses / indicators、证据 `hdeb`、
 * 方法 `methods` 与阶段 `stages` 列示；否则按处方的模态组归属推导。
 */
@Composable
fun TheoryLayerSection(
    plan: DiseasePlan?,
    rx: SteadyPrescriptionRegistry.SteadyPrescription,
) {
    // The subtitle adds the disease-seed marker only when a plan is present, matching the branch
    // that fills the lines below.
    FsSectionCard(
        title = "三层定位",
        subtitle = {
            Text(
                if (plan != null) "神论三层 · 病种种子" else "神论三层",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        },
    ) {
        // 带病种种子时直接取种子的三层内容；否则由处方目标、负担与模态组推导。
        val lines = if (plan != null) listOf(
            "整体状态" to plan.overall,
            "关联假设" to plan.hypotheses.joinToString("；"),
            "具体指标" to plan.indicators.joinToString("；"),
        ) else {
            // Only groups on Layer.Zhoushen feed the hypothesis line, and their titles are joined
            // with "、". With no such groups nothing is left after the colon.
            val zsGroups = rx.groups.filter { it.layer == Layer.Zhoushen }
            // The item count comes from rx.allItems(), while the group count includes only groups
            // with items. For example, groups holding 2, 0 and 1 items report 2 modality groups.
            listOf(
                "整体状态" to "目标：${rx.goal}；每日负担（分钟）≤ ${rx.burdenDailyMinutes} 分钟 / ${rx.burdenItemsPerDay} 条，" +
                    "负担超限时按「减条目 → 降频次 → 改时机」顺序减量。",
                "关联假设" to "待验证：${zsGroups.joinToString("、") { it.title }}；只写观察关联，保留反证与可能影响结果的其他因素。",
                "具体指标" to "具体条目 ${rx.allItems().size} 条，覆盖 ${rx.groups.count { it.items.isNotEmpty() }} 个模态组；每条可回查证据与责任人。",
            )
        }
        // Each label and text pair becomes a compact Jade chip followed by a weighted text. Top
        // alignment keeps the chip level with the first line of a long text.
        lines.forEach { (k, v) ->
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                FsChip(k, FsTone.Jade, compact = true)
                Spacer(Modifier.width(8.dp))
                Text(
                    v,
                    style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                    color = FsTheme.colors.inkA(0.65f),
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }

    // The subtitle lists Domain.entries by enum name, in declaration order.
    FsSectionCard(
        title = "四类资料证据",
        subtitle = {
            Text(
                Domain.entries.joinToString(" · ") { it.name },
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
            )
        },
    ) {
        Text("逐类看已有哪些证据；缺哪一类只降低可信度，不会当成正常。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(bottom = 2.dp))
        if (plan != null) {
            // The domain string of each hdeb entry is compared with the enum names exactly and
            // with case, so only a string identical to an entry's name selects that entry.
            plan.hdeb.forEach { e ->
                // 未识别的域名回落到 B 域
                val d = Domain.entries.firstOrNull { it.name == e.domain } ?: Domain.B
                Row(
                    modifier = Modifier.padding(vertical = 4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    FsChip("${SteadyCopy.domainShort(d)} · ${SteadyCopy.domainName(d)}",
                        FsTone.Info, compact = true)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "${e.focus}；${e.action}",
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                        color = FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        } else {
            // Rows appear only for the domains present in rx.domainNotes. A domain with no note
            // gets no row, not an empty one.
            rx.domainNotes.forEach { (d, note) ->
                Row(
                    modifier = Modifier.padding(vertical = 4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    FsChip("${SteadyCopy.domainShort(d)} · ${SteadyCopy.domainName(d)}",
                        FsTone.Info, compact = true)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        note,
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                        color = FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
        Text(
            "未知不等于正常；缺失只限制依赖该证据的判断，不生成默认值。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
        )
    }

    FsSectionCard(
        title = "五法归属",
        subtitle = {
            Text(
                if (plan != null) "主法 / 辅法 / 协同 / 未建立 · 病种种子" else "主法 / 协同 / 未建立",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
            )
        },
    ) {
        if (plan != null) {
            // The role is tested against the exact string "未建立". That role gets a neutral chip and
            // lighter text, and every other role string gets the Jade chip and normal ink.
            plan.methods.forEach { m ->
                Row(
                    modifier = Modifier.padding(vertical = 4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    FsChip(
                        m.method,
                        if (m.role == "未建立") FsTone.Neutral else FsTone.Jade,
                        compact = true,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "${m.role}：${m.action}",
                        style = FsTheme.type.captionXs,
                        color = if (m.role == "未建立") FsTheme.colors.inkA(0.45f) else FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            // A non-null categoryTemplate selects the text that marks the domain and cooperation
            // actions as category-wide. A null one selects the text stating everything is specific
            // to this disease.
            if (plan.categoryTemplate != null) {
                Text(
                    "「${plan.categoryTemplate}」类别的四域关注与五法协同动作作为类别通用，待病种细化；主法动作、观察指标与证型方向已按本病种给出。",
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier.padding(top = 4.dp),
                )
            } else {
                Text(
                    "四域关注、五法动作与观察指标均按本病种给出；未建立的法则保持空缺，不为完整度填满。",
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            // 阶段名称序列
            Text(
                "进程阶段：${plan.stages.joinToString(" → ") { it.stage }}",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
            )
        } else {
            // Every WuMethod entry gets a row, even one that no group references. The `when` below
            // gives primary groups precedence, so a method that is primary in one group and
            // supporting in another is shown only with the 主法 label.
            WuMethod.entries.forEach { m ->
                val primaryGroups = rx.groups.filter { it.primaryMethod == m }
                val supportGroups = rx.groups.filter { m in it.supportingMethods }
                Row(
                    modifier = Modifier.padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The chip turns Jade only for a primary method. A method that is only
                    // supporting gets a neutral chip but normal text colour, while a method with
                    // neither kind of group gets both the neutral chip and the lighter text.
                    val active = primaryGroups.isNotEmpty()
                    FsChip(m.displayName, if (active) FsTone.Jade else FsTone.Neutral, compact = true)
                    Spacer(Modifier.width(8.dp))
                    val text = when {
                        primaryGroups.isNotEmpty() -> "主法：" + primaryGroups.joinToString("、") { it.modality.label }
                        supportGroups.isNotEmpty() -> "协同：" + supportGroups.joinToString("、") { it.modality.label }
                        else -> "未建立：无批准依据，不为完整度编造"
                    }
                    Text(
                        text,
                        style = FsTheme.type.captionXs,
                        color = if (primaryGroups.isEmpty() && supportGroups.isEmpty()) FsTheme.colors.inkA(0.45f)
                        else FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            // The gold not-established line appears only when rx.notEstablished has entries,
            // joined with "；".
            if (rx.notEstablished.isNotEmpty()) {
                Text(
                    "未建立：" + rx.notEstablished.joinToString("；"),
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.goldDeep,
                )
            }
        }
    }
}
