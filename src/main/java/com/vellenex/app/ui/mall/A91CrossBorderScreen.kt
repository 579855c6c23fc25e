/*
 * Renders the cross-border purchase screen: when the purchase rail is open it shows the subject's
 * annual quota, a two-column product grid, a tax quote for the chosen item and an order button. On
 * entry and whenever the current subject changes, a LaunchedEffect loads the positive list, quota
 * and server catalog through ComplianceApi, and a non-empty catalog replaces the built-in sample
 * list. Tapping a product stores it as the selection and launches a quote request. The submit
 * button stays disabled until that quote arrives, then creates an order with the same category and
 * price. The busy, error, quote and orderResult values are screen-local state shared by the quote
 * and order coroutines.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsYuan
import com.vellenex.app.data.compliance.ComplianceApi
import com.vellenex.app.domain.care.OpsFeatureFlags
import com.vellenex.app.domain.care.PurchaseRail
import com.vellenex.app.domain.care.RailGate
import com.vellenex.app.ui.shared.RailClosedNotice
import kotlinx.coroutines.launch

// A91 · 跨境商品：年度额度、商品目录、综合税试算与下单。

private val CROSS_BORDER_PRODUCTS = listOf(
    CrossBorderProduct("cb-01", "高纯度鱼油 95%", "60 粒/盒", "挪威", false, 21900),
    CrossBorderProduct("cb-02", "还原型辅酶 Q10", "60 粒/瓶", "美国", false, 18900),
    CrossBorderProduct("cb-03", "专利 L-苏糖酸镁", "4 个月装", "美国", true, 37900),
    CrossBorderProduct("cb-04", "成人复合益生菌", "30 袋/盒", "丹麦", false, 16800),
    CrossBorderProduct("cb-05", "维生素 D3 2000IU", "360 粒/瓶", "美国", false, 7900),
    CrossBorderProduct("cb-06", "麦角硫因 + 谷胱甘肽", "4 个月装", "日本", true, 65800),
)

/**
 * Subject id and feature flags come from shared flows, so the screen recomposes when either
 * changes. All other data lives in remembered state, which is discarded when the screen leaves
 * composition.
 */
@Composable
fun A91CrossBorderScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The subject id keys the loading effect and is passed to the quota, quote and order calls, so
    // all three act on the same subject.
    val subjectId by SubjectSession.currentId.collectAsState()
    val flags by OpsFeatureFlags.state.collectAsState()
    // Keyed on flags, so the rail check runs again only when a new flag state is emitted, not on
    // every recomposition.
    val open = remember(flags) { RailGate.check(PurchaseRail.CrossBorder, flags).allowed }

    // A null quota means not loaded yet, and the quota card then shows its loading text instead of
    // figures.
    var quota by remember { mutableStateOf<ComplianceApi.Quota?>(null) }
    var positives by remember { mutableStateOf<List<ComplianceApi.PositiveItem>>(emptyList()) }
    // When this list is empty, the grid uses the local samples and the footnote switches to the
    // sample wording.
    var serverProducts by remember { mutableStateOf<List<ComplianceApi.CrossBorderCatalogItem>>(emptyList()) }
    // The selection is compared by id to highlight a card, and by reference to decide whether a
    // quote response still applies.
    var selected by remember { mutableStateOf<CrossBorderProduct?>(null) }
    var quote by remember { mutableStateOf<ComplianceApi.Quote?>(null) }
    var orderResult by remember { mutableStateOf<ComplianceApi.CrossBorderOrder?>(null) }
    // Both the quote and the order coroutines set this flag. It disables the submit button and
    // swaps its label.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on the subject, so switching subjects refetches all three in order. The quota is
    // cleared first; a failed positive-list or catalog call leaves the previous value in place.
    LaunchedEffect(subjectId) {
        // 依次拉取正面清单、年度额度与跨境目录；额度先清空，其余失败时保留原值。
        quota = null
        ComplianceApi.positiveList(ctx).onSuccess { positives = it }
        // If this call fails, quota stays null, so the card keeps showing the loading text until
        // the subject changes.
        ComplianceApi.crossBorderQuota(ctx, subjectId).onSuccess { quota = it }
        ComplianceApi.crossBorderCatalog(ctx).onSuccess { serverProducts = it }
    }

    // 商品未带类目时，用正面清单首项的类目试算与下单。
    val posCat = positives.firstOrNull()?.category

    // 优先用服务端跨境目录；目录为空时用本地样例。
    val products = remember(serverProducts) {
        // A server item whose mode is exactly "direct" is shown as direct mail, and any other mode
        // as bonded. A blank subtitle falls back to a generic spec label.
        if (serverProducts.isNotEmpty()) {
            serverProducts.map { item ->
                CrossBorderProduct(
                    id = item.spuId,
                    name = item.name,
                    spec = item.subtitle.ifBlank { "跨境商品" },
                    origin = item.origin,
                    direct = item.mode == "direct",
                    priceFen = item.priceFen,
                    category = item.positiveCategory,
                    rateBp = item.taxRateBp,
                )
            }
        } else {
            CROSS_BORDER_PRODUCTS
        }
    }

    // The quote, order result and error are reset before the request, so nothing from the previous
    // product stays on screen.
    fun selectProduct(p: CrossBorderProduct) {
        selected = p
        quote = null
        orderResult = null
        error = null
        // With no category on the product and an empty positive list, the product is still
        // selected but no quote is requested. The quote stays null, so the submit button stays
        // disabled.
        val cat = p.category ?: posCat ?: return
        busy = true
        // Responses are applied only if this exact instance is still selected. For example,
        // tapping cb-01 and then cb-02 discards a late cb-01 quote. A catalog reload also builds
        // new instances, so a response for the old one is dropped.
        scope.launch {
            ComplianceApi.crossBorderQuote(ctx, subjectId, category = cat, grossFen = p.priceFen)
                .onSuccess { if (selected === p) quote = it }
                .onFailure { if (selected === p) error = it.message ?: "试算失败" }
            // Runs after either outcome, so the button label and enabled state recover even when
            // the quote fails.
            busy = false
        }
    }

    FsScaffold(
        title = { Text("跨境商品") },
        subtitle = { Text("保税 · 直邮") },
    ) {
        Column(Modifier.padding(FsTheme.space.md)) {
            RailClosedNotice(PurchaseRail.CrossBorder)
            // While the rail is closed, only the notice and this line appear, so no product can be
            // selected and no order can be placed.
            if (!open) {
                Text("通道恢复前不会生成待支付订单。", Modifier.padding(bottom = FsTheme.space.md),
                    color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
            } else {
            // ─── 年度额度 ───
            FsSectionCard("年度额度") {
                // Integer division drops the fen part, so 12345 fen is shown as 123 元.
                Text(
                    text = quota?.let { "已使用 ${it.usedFen / 100} 元 · 剩余 ${it.remainingFen / 100} 元" } ?: "正在读取额度…",
                    color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                )
                Text(
                    "单次限值 5000 元，年度限值 26000 元；以身份证维度累计。",
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                )
            }
            Spacer(Modifier.height(FsTheme.space.md))

            // ─── 商品列表（两列网格） ───
            FsSectionCard("可选商品") {
                Text(
                    "到手价含 9.1% 综合税；保税 2-3 天，直邮 7-12 天。",
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                // chunked(2) yields rows of two and a possible single last row. For example, five
                // products give rows of 2, 2 and 1.
                products.chunked(2).forEach { row ->
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(FsTheme.space.sm),
                        verticalAlignment = Alignment.Top,
                    ) {
                        row.forEach { p ->
                            val isSel = selected?.id == p.id
                            // The highlight compares ids, so the chosen card stays highlighted
                            // after the catalog list is rebuilt.
                            Column(
                                Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(FsTheme.shape.card))
                                    .border(
                                        1.dp,
                                        if (isSel) FsTheme.colors.brand else FsTheme.colors.inkA(0.12f),
                                        RoundedCornerShape(FsTheme.shape.card),
                                    )
                                    .background(if (isSel) FsTheme.colors.brand.copy(alpha = 0.06f) else FsTheme.colors.card)
                                    .clickable { selectProduct(p) }
                                    .padding(FsTheme.space.sm),
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        if (p.direct) "直邮" else "保税",
                                        color = FsTheme.colors.brand, style = FsTheme.type.captionXs,
                                    )
                                    Spacer(Modifier.weight(1f))
                                    Text(p.origin, color = FsTheme.colors.inkA(0.4f), style = FsTheme.type.captionXs)
                                }
                                Text(
                                    p.name,
                                    color = FsTheme.colors.inkA(0.85f),
                                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
                                    maxLines = 2,
                                )
                                Text(
                                    "${p.spec} · ${p.eta}",
                                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                                )
                                Text(
                                    "含税 ${fsYuan(p.totalFen)}",
                                    color = FsTheme.colors.ink,
                                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
                                )
                            }
                        }
                        // Fills the empty half of a single-item row, so the last card keeps the
                        // same width as the cards above it.
                        if (row.size == 1) Spacer(Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(FsTheme.space.sm))
                }
                // The footnote depends only on whether the server catalog loaded, not on which
                // product is selected.
                Text(
                    if (serverProducts.isEmpty()) "样例商品：原产地、资质与批次以清关材料为准。"
                    else "商品来自跨境目录；原产地、资质与批次以清关材料为准。",
                    color = FsTheme.colors.inkA(0.35f), style = FsTheme.type.captionXs,
                )
            }
            Spacer(Modifier.height(FsTheme.space.md))

            // ─── 费用试算与下单 ───
            FsSectionCard("费用与下单") {
                // Copying to a local value allows a smart cast, because the delegated state
                // property cannot be smart-cast.
                val p = selected
                if (p == null) {
                    Text(
                        "先选一件商品，系统自动按综合税试算；额度与限额由平台校验。",
                        color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs,
                    )
                } else {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text(p.name, color = FsTheme.colors.inkA(0.85f), style = FsTheme.type.caption)
                        Text(fsYuan(p.priceFen).toString(), color = FsTheme.colors.ink, style = FsTheme.type.caption)
                    }
                    // A quote appears only after a successful response for the current selection.
                    quote?.let { q ->
                        Spacer(Modifier.height(FsTheme.space.sm))
                        // Gross and tax are truncated to whole yuan here, while the total below
                        // goes through fsYuan.
                        Text(
                            "商品 ${q.grossFen / 100} 元 · 税费 ${q.taxFen / 100} 元",
                            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                        )
                        Text(
                            "应付 ${fsYuan(q.totalFen)}（含税到手）",
                            color = FsTheme.colors.ink,
                            style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
                        )
                    }
                    // Cleared by selectProduct, so an order confirmation is shown only under the
                    // product it was placed for.
                    orderResult?.let { o ->
                        Spacer(Modifier.height(FsTheme.space.sm))
                        FsChip("已提交", FsTone.Jade, filled = true)
                        Text(
                            "订单号：${o.orderNo}（可在跨境订单页查看清关状态）",
                            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                        )
                    }
                    // Holds the message from a failed quote or a failed order, whichever happened
                    // last, with a fixed fallback when the exception has no message.
                    error?.let {
                        Spacer(Modifier.height(FsTheme.space.sm))
                        Text(it, color = FsTheme.colors.risk, style = FsTheme.type.captionXs)
                    }
                    Spacer(Modifier.height(FsTheme.space.sm))
                    // The category is resolved again at click time, in the same order as
                    // selectProduct. The order sends the list price, not the quoted total, and the
                    // server computes the tax.
                    FsButtonPrimary(
                        if (busy) "提交中…" else "提交订单",
                        onClick = {
                            val cat = p.category ?: posCat ?: return@FsButtonPrimary
                            busy = true
                            error = null
                            scope.launch {
                                // The merchant name is a fixed string for every order placed from
                                // this screen.
                                ComplianceApi.createCrossBorderOrder(ctx, subjectId, category = cat, grossFen = p.priceFen, merchantName = "跨境自营")
                                    .onSuccess { orderResult = it }
                                    .onFailure { error = it.message ?: "下单失败" }
                                // Cleared after success or failure, so the button becomes enabled
                                // again whenever a quote is present.
                                busy = false
                            }
                        },
                        enabled = !busy && quote != null,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            Spacer(Modifier.height(FsTheme.space.md))

            // ─── 购买须知 ───
            FsSectionCard("购买须知") {
                // Static notice text that does not depend on the loaded quota or the selection.
                Text(
                    "9 条铁律：跨境订单按综合税到手价生成，平台统一处理海关申报与印花税；单笔由 5000 元限值、" +
                        "年度额度由 26000 元限值及年度额度控制，不足以直接支付时请先做安心评估。",
                    color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.caption,
                )
            }
            }
        }
    }
}
