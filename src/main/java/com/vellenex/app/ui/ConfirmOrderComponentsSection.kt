/*
 * Renders three Compose sections of an order-confirmation screen from checkout lines that callers
 * have already grouped by seller name: an itemised card per seller with SKU switching and a seller
 * subtotal, a list of per-seller payment intents, and per-seller contract and after-sales notes.
 * All three read maps of seller name to CheckoutLine lists and keep no state of their own. User
 * choices leave only through callbacks: SKU taps go to onSkuSelect with the line id and SKU id,
 * and the clinical shortcut calls onNavigateModule with a fixed route. Amounts are integer fen
 * formatted by fen2yuan, and a zero amount is shown as a literal "¥0".
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.CheckoutLine
import com.vellenex.app.data.model.ItemStatus

/** 按收款主体分组的包含项区。「本主体小计」只汇总计价项：
 *  不购置项与独立服务项（clinical）不计入本主体小计。 */
@Composable
internal fun ComponentSellerSection(
    groups: Map<String, List<CheckoutLine>>,
    onSkuSelect: (String, String) -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    // The group label is drawn even when the map is empty, so the heading stays above the
    // placeholder.
    FsGroupLabel("按收款主体", "包含项清单")
    // An empty map shows one centred placeholder card instead of any seller cards or subtotal
    // rows.
    if (groups.isEmpty()) {
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.card)
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)).padding(FsTheme.space.xl),
            contentAlignment = Alignment.Center,
        ) { Text("没有待确认的包含项", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) }
    } else {
        groups.forEach { (seller, lines) ->
            val subtotal = lines.filter { !it.excluded && it.kind != "clinical" }.sumOf { it.priceFen }
            // An empty right slot is passed, so the seller card header shows only the seller name.
            FsSectionCard(seller, right = {}) {
                lines.forEach { line ->
                    val isClinical = line.kind == "clinical"
                    Column(Modifier.fillMaxWidth()) {
                        FsListRow(
                            title = line.name,
                            sub = buildString {
                                // The subtitle is built in a fixed order: selected SKU name, one
                                // bullet per item, fit reason, clinical note, then wait reason.
                                // The first two parts end with a newline and the last two start
                                // with one, so the fit reason always begins on its own line.
                                if (line.selectedSkuName.isNotBlank()) append("已选规格：${line.selectedSkuName}\n")
                                line.items.forEach { append("· ${it.name} ×${it.qty} ${fen2yuan(it.priceFen)}\n") }
                                append(line.fitReason)
                                if (isClinical) append("\n药费在审方通过后单独结算，不计入本单；请从医药复诊开方。")
                                // The wait text needs both Waiting status and a non-null reason,
                                // while the "等待" chip below needs only the status.
                                if (line.status == ItemStatus.Waiting && line.waitReason != null)
                                    append("\n等待 · ${line.waitReason}")
                            },
                            below = {
                                FsChip(
                                    if (line.required) "必需" else "自选",
                                    if (line.required) FsTone.Jade else FsTone.Neutral,
                                    small = true,
                                )
                                if (isClinical) FsChip("药品 · 不计入套餐价", FsTone.Gold, small = true)
                                if (line.status == ItemStatus.Waiting) FsChip("等待", FsTone.Gold, small = true)
                            },
                            trailing = {
                                Text(
                                    text = when {
                                        // Branch order sets precedence: an excluded clinical line
                                        // shows "不购置", and any non-excluded line priced at zero or
                                        // below shows "含在套餐".
                                        line.excluded -> "不购置"
                                        isClinical -> "不计价 · 审方后单独结算"
                                        line.priceFen > 0 -> fen2yuan(line.priceFen)
                                        else -> "含在套餐"
                                    },
                                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                                    color = when {
                                        // The colour uses the same precedence as the label above,
                                        // so an excluded clinical line is greyed rather than gold.
                                        line.excluded -> FsTheme.colors.inkA(0.45f)
                                        isClinical -> FsTheme.colors.goldDeep
                                        else -> FsTheme.colors.ink
                                    },
                                )
                            },
                        )
                        // 独立服务项：提供「去医药 · 复诊开方」直达入口。
                        if (isClinical) {
                            Spacer(Modifier.height(8.dp))
                            // Keyed on onNavigateModule, this keeps the same click lambda across
                            // recompositions until the caller passes a new callback.
                            val goClinical = remember(onNavigateModule) { { onNavigateModule("app/clinical") } }
                            FsButtonGhost(
                                text = "去医药 · 复诊开方",
                                onClick = goClinical,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                        // SKU 选择卡片（用户可切换规格，并显示各规格包含的明细）。
                        if (line.skus.size > 1) {
                            // The picker appears only for two or more SKUs; one SKU shows at most
                            // its spec note, and an empty SKU list shows neither.
                            Spacer(Modifier.height(8.dp))
                            Text(
                                text = "选择规格 · ${line.skus.size} 种可选",
                                color = FsTheme.colors.inkA(0.65f),
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                            )
                            Spacer(Modifier.height(4.dp))
                            line.skus.forEach { sku ->
                                val isSelected = sku.id == line.selectedSkuId
                                // A tap only reports onSkuSelect(line.id, sku.id). The highlight
                                // moves only when the caller passes back lines with a new
                                // selectedSkuId. Vertical padding comes before clip, so rows are
                                // spaced outside their rounded background. Inner padding comes
                                // after clickable, so the touch area covers the whole card.
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 4.dp)
                                        .clip(RoundedCornerShape(FsTheme.shape.card))
                                        .background(if (isSelected) FsTheme.colors.brandSoft else FsTheme.colors.card)
                                        .border(
                                            1.dp,
                                            if (isSelected) FsTheme.colors.brand else FsTheme.colors.inkA(0.10f),
                                            RoundedCornerShape(FsTheme.shape.card),
                                        )
                                        .clickable { onSkuSelect(line.id, sku.id) }
                                        .padding(horizontal = 12.dp, vertical = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The 14dp circle serves as a radio mark: outlined when idle,
                                    // filled with the brand colour when selected.
                                    Box(
                                        modifier = Modifier
                                            .size(14.dp)
                                            .clip(CircleShape)
                                            .border(
                                                1.dp,
                                                if (isSelected) FsTheme.colors.brand else FsTheme.colors.inkA(0.25f),
                                                CircleShape,
                                            )
                                            .background(if (isSelected) FsTheme.colors.brand else FsTheme.colors.card),
                                    )
                                    androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
                                    // The weighted column takes the remaining width, which pins
                                    // the price text to the row's right edge.
                                    Column(Modifier.weight(1f)) {
                                        Text(
                                            sku.name,
                                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                                            color = if (isSelected) FsTheme.colors.brandDark else FsTheme.colors.inkA(0.80f),
                                        )
                                        // A null spec note adds no line.
                                        sku.specNote?.let {
                                            Text(
                                                it,
                                                style = FsTheme.type.captionXs,
                                                color = FsTheme.colors.inkA(0.45f),
                                            )
                                        }
                                        if (sku.items.isNotEmpty()) {
                                            // Each item becomes name×qty plus its formatted price,
                                            // joined by " + "; two items A×1 and B×2 give "A×1
                                            // <price> + B×2 <price>" on one line.
                                            val extra = sku.items.joinToString(" + ") { "${it.name}×${it.qty} ${fen2yuan(it.priceFen)}" }
                                            Text(
                                                text = extra,
                                                style = FsTheme.type.captionXs,
                                                color = FsTheme.colors.inkA(0.45f),
                                            )
                                        }
                                    }
                                    androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
                                    Text(
                                        text = if (sku.priceFen > 0) fen2yuan(sku.priceFen) else "¥0",
                                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                                        color = if (isSelected) FsTheme.colors.brandDark else FsTheme.colors.inkA(0.65f),
                                    )
                                }
                            }
                        } else if (line.skus.size == 1) {
                            val singleSpec = line.skus.first().specNote
                            // A null or blank spec note for the only SKU hides the spec line
                            // entirely.
                            if (singleSpec != null && singleSpec.isNotBlank()) {
                                Spacer(Modifier.height(4.dp))
                                Text(
                                    text = "规格：$singleSpec",
                                    color = FsTheme.colors.inkA(0.45f),
                                    style = FsTheme.type.captionXs,
                                )
                            }
                        }
                        // Trailing space separates each line's block from the next line or from
                        // the subtotal row.
                        Spacer(Modifier.height(4.dp))
                    }
                }
                // The subtotal row comes after all lines of this seller and shows the filtered sum
                // computed before the card.
                Row(
                    Modifier.fillMaxWidth().padding(top = 8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text("本主体小计", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    Spacer(Modifier.weight(1f))
                    // A subtotal of zero (for example, when every line is excluded or clinical)
                    // shows "¥0".
                    Text(
                        if (subtotal > 0) fen2yuan(subtotal) else "¥0",
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
            }
        }
    }
}

/** 多主体收款意图：提交后按收款主体拆为独立支付意图与独立服务项；无分组时不显示。 */
@Composable
internal fun PayGroupIntentSection(payGroups: Map<String, List<CheckoutLine>>) {
    // With no groups, the whole section is skipped, including its group label.
    if (payGroups.isEmpty()) return
    FsGroupLabel("多主体独立服务项", "支付意图")
    // The right slot shows the number of seller groups as the number of payment intents.
    FsSectionCard(
        "提交后按收款主体拆分",
        right = { Text("${payGroups.size} 笔", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
    ) {
        // Unlike the seller section subtotal, both the item count and the sum here cover every
        // line in the group, with no excluded or clinical filter. Lines of 5000 and an excluded
        // 3000 fen therefore show 2 items and 8000.
        payGroups.forEach { (seller, lines) ->
            FsListRow(
                title = seller,
                sub = "${lines.size} 项包含项 · 独立服务项",
                leading = { },
                trailing = {
                    val sum = lines.sumOf { it.priceFen }.let { if (it > 0) fen2yuan(it) else "¥0" }
                    Text(sum, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                },
            )
        }
        // The explanatory note follows all seller rows, inside the same card.
        Spacer(Modifier.height(8.dp))
        Text(
            "多主体不合并为一个收款方：一次提交生成按主体拆分的独立支付意图与独立服务项，可分别支付与退款。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/** 主体独立的合同与售后政策。 */
@Composable
internal fun ContractPolicySection(payGroups: Map<String, List<CheckoutLine>>) {
    FsSectionCard("合同与售后政策") {
        // One responsibility sentence is drawn per seller key in map iteration order. With an
        // empty map there is no early return, so the card still shows the fixed text below.
        payGroups.keys.forEach { seller ->
            Text(
                "$seller：合同、售后与退款由该主体单独负责。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        }
        // This closing notice is constant and is shown whatever lines or sellers are passed in.
        Text(
            "未定义合同/售后政策的包含项不予销售。药费在处方审核通过后单独结算，由合法药品服务主体按流程计价，不随套餐预付；此处不承诺固定药方与统一疗效。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
