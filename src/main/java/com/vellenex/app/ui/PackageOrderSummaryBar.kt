/*
 * Renders the bottom total-and-confirm bar of the package page, drawing one of three layouts
 * chosen from its arguments: the sleep layout when pathway is "sleep", the catalog layout when
 * both catalogPathway and catalogTier are non-null, otherwise the chronic-package layout. Each
 * layout shows a total with required and optional counts, a primary button and a footnote, and the
 * first two end in an early return so later layouts never draw. Confirming records the choice
 * through PackageSelection.remember before handing the tier or package id to onOpenConfirm. The
 * caller owns the budget sheet's open state: this bar reads showBudgetSheet and asks for changes
 * only through onBudgetConfirmOpenChange.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.data.journey.PackageSelection
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.PackageComponent
import com.vellenex.app.data.model.PackageTier
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * 方案页底部"合计…/确认方案"小结条。
 *
 * 按入参分三种情形：睡眠方案（`pathway == "sleep"`，含超预算确认弹层）、
 * 病症方案（[catalogPathway] 与 [catalogTier] 均非空）、慢病套餐（其余情形）。
 */
@Composable
fun PackageOrderSummaryBar(
    pathway: String,
    // —— 睡眠方案 ——
    tier: PackageTier,
    included: List<PackageComponent>,
    totalFen: Int,
    dailyMinutes: Int,
    isReal: Boolean,
    needsBudgetConfirm: Boolean,
    budgetLimitFen: Int?,
    showBudgetSheet: Boolean,
    onBudgetConfirmOpenChange: (Boolean) -> Unit,
    effectiveOptionalIds: Set<String>,
    skuSelPairs: List<String>,
    // —— 病症方案 ——
    catalogPathway: MockFixtures.CatalogPathway?,
    catalogTier: PackageTier?,
    // —— 慢病套餐 ——
    selectedChronicId: String?,
    isDeferred: Boolean,
    // —— 基础健康状态 ——
    foundationChecked: Boolean,
    foundationStatus: SleepFoundationRegistry.FoundationStatus,
    toast: (String) -> Unit,
    onOpenConfirm: (String) -> Unit,
    onNavigateRail: (String) -> Unit,
) {
    // —— 睡眠方案：合计 + 超预算确认 ——
    if (pathway == "sleep") {
        // All three layouts share this same container styling: a near-opaque card background, a
        // one-dp hairline border and page padding.
        Column(
            Modifier
                .fillMaxWidth()
                .background(FsTheme.colors.card.copy(alpha = 0.95f))
                .border(1.dp, FsTheme.colors.hairline)
                .padding(horizontal = FsTheme.space.pageH, vertical = FsTheme.space.md),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // The two counts split included on the required flag, so req + opt always
                    // equals included.size; for example, 5 components with 3 required read as 3
                    // required plus 2 chosen.
                    val req = included.count { it.required }
                    val opt = included.count { !it.required }
                    Text("合计 · $req 必需 + $opt 自选",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                        maxLines = 1,
                    )
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(pkgFen2yuan(totalFen),
                            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
                            color = FsTheme.colors.brandDark,
                        )
                        Spacer(Modifier.width(8.dp))
                        // The example suffix is appended only when isReal is false; real data
                        // shows the bare daily minutes.
                        Text("每日约 $dailyMinutes 分钟${if (isReal) "" else "（示例）"}",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.45f),
                            maxLines = 1,
                        )
                    }
                }
                Spacer(Modifier.width(12.dp))
                // The button is disabled while nothing is included. With needsBudgetConfirm set, a
                // click only asks the caller to open the sheet and records nothing; the selection
                // is stored later by the sheet's continue button.
                FsButtonPrimary(
                    "确认方案",
                    onClick = {
                        if (needsBudgetConfirm) {
                            onBudgetConfirmOpenChange(true)
                        } else {
                            // Each skuSelPairs entry is split at its first "|": "s1|v2" becomes s1
                            // to v2. An entry without "|" maps to itself on both sides, and for
                            // repeated keys associate keeps the last pair.
                            PackageSelection.remember(
                                tier.id,
                                effectiveOptionalIds,
                                skuSelPairs.associate { it.substringBefore("|") to it.substringAfter("|") },
                            )
                            onOpenConfirm(tier.id)
                        }
                    },
                    enabled = included.isNotEmpty(),
                )
            }
            Spacer(Modifier.height(4.dp))
            Text("药品费用为处方/审方后专属服务项，不随套餐预付",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The sheet is emitted after the bar's Column and depends only on the caller's
        // showBudgetSheet, not on needsBudgetConfirm, so the caller decides when it stays open.
        if (showBudgetSheet) {
            val total = pkgFen2yuan(totalFen)
            // A null limit is shown as unlimited.
            val budget = budgetLimitFen?.let { pkgFen2yuan(it) } ?: "不限"
            FsBottomSheet(true, { onBudgetConfirmOpenChange(false) }, "合计超出预算上限") {
                // The excess is totalFen minus the limit, with a null limit counted as 0. For
                // example, 12000 against 10000 gives 2000 fen, while with no limit the excess
                // equals the whole total.
                Text(
                    "当前合计 $total，预算上限 $budget，超出 ${pkgFen2yuan(totalFen - (budgetLimitFen ?: 0))}。",
                    style = FsTheme.type.bodySm,
                    color = FsTheme.colors.ink,
                )
                Spacer(Modifier.height(8.dp))
                Text("确认后会按当前勾选进入确认页，仍可在支付前取消；也可以返结果通知整可选项或预算上限。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    // This button only closes the sheet; the selection is not recorded and
                    // navigation does not happen.
                    FsButtonGhost("返结果通知整", onClick = { onBudgetConfirmOpenChange(false) }, modifier = Modifier.weight(1f))
                    // This button repeats the direct confirm path in this order: it stores the
                    // selection, closes the sheet, then opens confirmation with tier.id.
                    FsButtonPrimary(
                        "按当前选择继续",
                        onClick = {
                            PackageSelection.remember(
                                tier.id,
                                effectiveOptionalIds,
                                skuSelPairs.associate { it.substringBefore("|") to it.substringAfter("|") },
                            )
                            onBudgetConfirmOpenChange(false)
                            onOpenConfirm(tier.id)
                        },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
        // The early return keeps the catalog and chronic layouts from also drawing for the sleep
        // pathway.
        return
    }

    // —— 病症方案 ——
    if (catalogPathway != null && catalogTier != null) {
        // The catalog price comes from MockFixtures.tierPriceFen, not from totalFen. The counts
        // cover every component of catalogTier, because here nothing is optional-selected.
        val pathPrice = MockFixtures.tierPriceFen(catalogTier)
        val pathReq = catalogTier.components.count { it.required }
        val pathOpt = catalogTier.components.count { !it.required }
        Column(
            Modifier
                .fillMaxWidth()
                .background(FsTheme.colors.card.copy(alpha = 0.95f))
                .border(1.dp, FsTheme.colors.hairline)
                .padding(horizontal = FsTheme.space.pageH, vertical = FsTheme.space.md),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("合计 · ${catalogTier.name}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text("$pathReq 必需 + $pathOpt 可选",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                        maxLines = 1,
                    )
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(fen2yuan0(pathPrice), style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.brandDark)
                        Spacer(Modifier.width(8.dp))
                        Text(if (catalogPathway.consult) "先 1 对 1 确认" else "一次支付 · 含阶段复盘", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), maxLines = 1)
                    }
                }
                Spacer(Modifier.width(12.dp))
                // Keys starting with "cond-" take precedence over consult: they get the
                // not-yet-open label and a disabled button.
                val dev = catalogPathway.key.startsWith("cond-")
                FsButtonPrimary(
                    when {
                        dev -> "方案筹备中 · 暂未开放"
                        catalogPathway.consult -> "预约确认"
                        else -> "确认方案"
                    },
                    onClick = {
                        when {
                            dev -> toast("该方向为 100 病种方案示例，价格与方案待批准后方可交易")
                            // The consult path goes straight to booking and does not call
                            // PackageSelection.remember.
                            catalogPathway.consult -> onNavigateRail("app/booking")
                            else -> { PackageSelection.remember(catalogTier.id, emptySet(), emptyMap()); onOpenConfirm(catalogTier.id) }
                        }
                    },
                    enabled = !dev,
                )
            }
            Spacer(Modifier.height(4.dp))
            Text(
                when {
                    // The footnote follows the same precedence as the button: the "cond-" prefix
                    // first, then consult, then the default prepaid note.
                    catalogPathway.key.startsWith("cond-") -> "该方案价格与内容以正式发布为准，当前暂不开放下单。"
                    catalogPathway.consult -> "专项方案：先完成 1 对 1 方案确认再下单；药品费用为审方后专属服务项。"
                    else -> "药品费用为处方/审方后专属服务项，不随套餐预付。"
                },
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The early return keeps the chronic layout from drawing when catalog data is present.
        return
    }

    // —— 慢病套餐 ——
    val chronicPkgs = MockFixtures.chronicPackages.filter { it.pathwayId == pathway }
    // The package with selectedChronicId is preferred; when none matches, the first package for
    // this pathway is used. If the pathway has no chronic packages at all, the function returns
    // and the bar renders nothing.
    val pkg = chronicPkgs.firstOrNull { it.id == selectedChronicId } ?: chronicPkgs.firstOrNull() ?: return
    Column(
        Modifier
            .fillMaxWidth()
            .background(FsTheme.colors.card.copy(alpha = 0.95f))
            .border(1.dp, FsTheme.colors.hairline)
            .padding(horizontal = FsTheme.space.pageH, vertical = FsTheme.space.md),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("合计 · ${pkg.name}",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text("${pkg.components.count { it.required }} 必需 + ${pkg.components.count { !it.required }} 可选引用",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                    maxLines = 1,
                )
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(fen2yuan0(pkg.priceFen),
                        style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
                        color = FsTheme.colors.brandDark,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "一次支付 · ${pkg.durationWeeks} 周 · 含阶段复盘",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                        maxLines = 1,
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            // While isDeferred is true, the label switches to the defer text and the button is
            // disabled. When enabled, it stores the package id with empty optional and SKU
            // selections.
            FsButtonPrimary(
                if (isDeferred) "暂缓 · 先稳基础" else "确认方案",
                onClick = {
                    PackageSelection.remember(pkg.id, emptySet(), emptyMap())
                    onOpenConfirm(pkg.id)
                },
                enabled = !isDeferred,
            )
        }
        Spacer(Modifier.height(4.dp))
        // The deferred warning outranks the foundation note, so the yellow-status note appears
        // only when not deferred, foundationChecked is true and foundationStatus is Yellow.
        if (isDeferred) {
            Text("基础健康待改善：先处理基础并转专业评估；可先选睡眠基础套餐，或前往「多病种协调」「慢病解析」查看。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.risk,
                modifier = Modifier.fillMaxWidth(),
            )
        } else if (foundationChecked &&
            foundationStatus == com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus.Yellow
        ) {
            Text("基础健康未稳定 · 仅按低剂量/监测启动；默认只传必需包含项，基础 2 周复盘后再加量。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.goldDeep,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // This prepaid-exclusion footnote is always drawn last in the chronic layout, below
        // whichever warning was shown.
        Text("药品费用为处方/审方后专属服务项，不随套餐预付", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.fillMaxWidth())
    }
}
