/*
 * Builds the package section for a disease: packageCardsOf turns a disease id into display cards,
 * and A69DetailPackageSection renders a list of such cards. packageCardsOf resolves each package
 * id referenced for the disease against three fixture datasets in turn. Each card carries a header
 * price, a tier label, a delivery note, a navigation pathway and a bundle of lines. The two bundle
 * helpers produce those lines by picking a SKU, then falling back to a matching mall product, and
 * finally to a service line with no items. The composable only reads the cards it is given, hides
 * bundle lines priced at zero and formats fen amounts through fen2yuanA69.
 */
package com.vellenex.app.ui.conditions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.catalog.CatalogStore
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.PackageComponent
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.data.theory.PackageTheoryRegistry

import kotlin.math.roundToInt

/**
 * Delivery text for every chronic package card, and for sleep or catalog tiers whose own delivery
 * is null.
 */
private const val PKG_DELIVERY_DEFAULT =
    "付款后各包含项按各自启动条件独立生效：实物按子订单发货，服务权益开通后预约，药品费用为审方后专属服务项。"

/**
 * Renders one of three states inside a section card: closed, open with no cards, or open with
 * cards; isService changes only the title and the header chip's wording and tone, not the card
 * layout.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun A69DetailPackageSection(
    disease: TcmDisease,
    isOpen: Boolean,
    packageCards: List<ConditionPackageCard>,
    isService: Boolean,
    onNavigateModule: (String) -> Unit,
) {
    val c = FsTheme.colors
    FsSectionCard(
        title = if (isService) "科普服务包" else "科普套餐",
        trailing = {
            if (isOpen && packageCards.isNotEmpty()) {
                // The header chip appears only in the open-with-cards state, so a closed or empty
                // section shows the title alone.
                FsChip(
                    if (isService) "方案服务包 · 待批准" else "单品组合 · 可交易可交付",
                    if (isService) FsTone.Gold else FsTone.Jade,
                    compact = true,
                )
            }
        },
    ) {
        // Closed takes priority over the card list: with isOpen false nothing from packageCards is
        // shown, not even prices, however many cards were passed.
        when {
            !isOpen -> Text(
                "筹备中：套餐未开放，不展示价格与购买入口。",
                color = c.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )

            // An empty list is not filled with another disease's packages; the text points to
            // other options on the page instead.
            packageCards.isEmpty() -> Text(
                "未建立：该病种暂无已发布套餐；不以其他病种套餐替代，可用下方经验调理方或转专业评估。",
                color = c.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )

            else -> Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                // Only bundle lines with a positive price are listed, so a service line priced 0
                // is hidden, for instance one whose note had no ¥ amount; if every line is
                // filtered out, the block shows the service-focused message.
                packageCards.forEach { card ->
                    val realItems = card.bundle.filter { it.priceFen > 0 }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(FsTheme.shape.card))
                            .background(c.cardAlt)
                            .padding(FsTheme.space.sm),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Name and price note take the remaining width, which keeps the price
                        // column at the right edge.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    card.name,
                                    color = c.ink,
                                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                                )
                                Text(
                                    card.priceNote,
                                    color = c.inkA(0.45f),
                                    style = FsTheme.type.captionXs,
                                )
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                // This is the card-level price; for sleep and catalog tiers it
                                // sums required components only, so it can differ from the listed
                                // bundle lines when optional components carry a price.
                                Text(
                                    fen2yuanA69(card.priceFen),
                                    color = c.brandDark,
                                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Bold),
                                )
                                Text("必需包含项合计", color = c.inkA(0.45f), style = FsTheme.type.captionXs)
                            }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            FsChip(card.tier, FsTone.Jade, compact = true)
                            // Catalog-tier cards whose id starts with cat-cond- have seed set and
                            // are tagged as not yet open; the purchase button below is still
                            // rendered for them.
                            FsChip(
                                if (card.seed) "方案筹备中 · 暂未开放" else "可交易",
                                if (card.seed) FsTone.Gold else FsTone.Jade,
                                compact = true,
                            )
                        }

                        // 单品组合：默认推荐位（组合级；未核验落实物的留空待人工核验）。
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(c.brandSoft.copy(alpha = 0.45f))
                                .padding(horizontal = 8.dp, vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Text(
                                "单品组合（默认推荐位）",
                                color = c.inkA(0.65f),
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                            )
                            if (realItems.isEmpty()) {
                                Text(
                                    "本档以服务与监测为主，无商品类包含项。",
                                    color = c.inkA(0.45f),
                                    style = FsTheme.type.captionXs,
                                )
                            } else {
                                // Each line shows component and SKU name with the line price; the
                                // item rows beneath come from the chosen SKU or, for a
                                // mall-product fallback, a single row of quantity one.
                                realItems.forEach { line ->
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(
                                            "${line.component} · ${line.skuName}",
                                            modifier = Modifier.weight(1f),
                                            color = c.inkA(0.65f),
                                            style = FsTheme.type.captionXs,
                                        )
                                        Text(
                                            fen2yuanA69(line.priceFen),
                                            color = c.inkA(0.65f),
                                            style = FsTheme.type.captionXs,
                                        )
                                    }
                                    // An empty item list means different things: for a service
                                    // line it is expected, while for a non-service line the SKU
                                    // carried no item breakdown, which is flagged in gold as
                                    // awaiting verification.
                                    if (line.items.isEmpty()) {
                                        Text(
                                            if (line.isService) "服务单品（无实物明细）"
                                                else "单品明细待供应链拆分，核验后再展示。",
                                            color = if (line.isService) c.inkA(0.45f) else c.goldDeep,
                                            style = FsTheme.type.captionXs,
                                        )
                                    } else {
                                        line.items.forEach { it ->
                                            Row(verticalAlignment = Alignment.CenterVertically) {
                                                Text(
                                                    "${it.name} × ${it.qty}",
                                                    modifier = Modifier.weight(1f),
                                                    color = c.inkA(0.65f),
                                                    style = FsTheme.type.captionXs,
                                                )
                                                // Item rows show the extended amount, so an item of
                                                // 1500 fen with quantity 3 displays the formatted
                                                // value of 4500 fen.
                                                Text(
                                                    fen2yuanA69(it.priceFen * it.qty),
                                                    color = c.inkA(0.45f),
                                                    style = FsTheme.type.captionXs,
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // For cards built by packageCardsOf, delivery is never null, because
                        // PKG_DELIVERY_DEFAULT is substituted there.
                        Text(
                            "交付 · ${card.delivery}",
                            color = c.inkA(0.65f),
                            style = FsTheme.type.captionXs,
                        )

                        // 依据 chip（证据等级 + 合规标签）
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // These basis chips are identical on every card and do not depend on
                            // the card's data.
                            TaskTypeBasisChips(TaskType.Health)
                            FsChip("循证证据", FsTone.Jade)
                            FsChip("中医理论", FsTone.Jade)
                        }

                        // 理论资产版本
                        Text(
                            "理论资产版本 ${PackageTheoryRegistry.version} · 示例内容，须专业审核",
                            color = c.inkA(0.45f),
                            style = FsTheme.type.captionXs,
                        )

                        // 套餐 → 路径
                        FsButtonPrimary(
                            "去选购 · 单品组合与规格变更",
                            onClick = {
                                onNavigateModule(R.packagesWithPathway(card.pathway))
                            },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
                // The disclaimer is rendered once after all cards, and only in the open-with-cards
                // state.
                Text(
                    "套餐只由已批准包含项构成，药品引用不计价、须凭处方与审方；科普与套餐均不构成诊断或疗效承诺。单品组合逐项对应商城单品，未核验的明细留空并标注。",
                    color = c.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
    }
}

/** 从价格说明中提取首个 ¥ 金额并换算为分；无匹配时返回 0。 */
private fun priceFenOfNoteA69(note: String): Int {
    // The amount group accepts digits with thousands commas and an optional fraction, and only the
    // first match in the note is used.
    val m = Regex("""¥\s*([\d,]+(?:\.\d+)?)""").find(note) ?: return 0
    // Commas are stripped before parsing; a match made only of commas leaves an empty string,
    // which fails to parse and yields 0.0.
    val cleaned = m.groupValues[1].replace(",", "").toDoubleOrNull() ?: 0.0
    // Example: a note containing ¥1,299.50 gives 1299.5, and times 100 rounds to 129950 fen;
    // rounding also absorbs floating-point error such as 19.99 * 100.
    return (cleaned * 100).roundToInt()
}

/**
 * Takes the first label in list order that appears in the name, so a name containing both 基础组合 and
 * 标准组合 gets 基础组合; names containing none of the three fall through to the when below.
 */
private fun tierLabelOfA69(name: String): String =
    listOf("基础组合", "标准组合", "全程组合").firstOrNull(name::contains)
        ?: when {
            name.contains("基础组合") -> "基础组合"
            name.contains("标准组合") -> "标准组合"
            // A name containing 随访组合 but none of the listed labels maps to 随访协同包; anything else
            // becomes the generic 组合.
            name.contains("随访组合") -> "随访协同包"
            else -> "组合"
        }

/** 按推荐 SKU（否则首个 SKU）拆分包含项；无 SKU 时回退到商城单品或服务单品。 */
private fun bundleOfPackageComponents(components: List<PackageComponent>): List<ConditionBundleLine> =
    components.map { comp ->
        val sku = comp.skus?.firstOrNull { it.recommended == true } ?: comp.skus?.firstOrNull()
        // The SKU is the first one with recommended == true, otherwise the first SKU; a null or
        // empty skus list leaves sku null. With a SKU, the line price is the SKU's own price and
        // is not summed from its items.
        if (sku != null) {
            ConditionBundleLine(
                component = comp.name,
                skuName = sku.name,
                priceFen = sku.priceFen,
                items = sku.items.map { PackageSkuItemView(it.name, it.qty, it.priceFen) },
                isService = false,
            )
        } else {
            // The component id is matched against mall products; a hit becomes a line named after
            // the product, with one item of quantity 1 at the product price. No hit yields a
            // service line without items, priced from the component, so a zero price hides that
            // line in the section.
            CatalogStore.mallProductsOrFallback.firstOrNull { it.id == comp.id }?.let { p ->
                ConditionBundleLine(
                    component = p.name,
                    skuName = "按单品计价",
                    priceFen = p.priceFen,
                    items = listOf(PackageSkuItemView(p.name, 1, p.priceFen)),
                    isService = false,
                )
            } ?: ConditionBundleLine(
                component = comp.name,
                skuName = "服务单品",
                priceFen = comp.priceFen,
                items = emptyList(),
                isService = true,
            )
        }
    }

/** 同上，用于慢病套餐包含项；服务单品的价格取自其价格说明。 */
private fun bundleOfChronicComponents(components: List<MockFixtures.ChronicComponent>): List<ConditionBundleLine> =
    components.map { comp ->
        val sku = comp.skus.firstOrNull { it.recommended == true } ?: comp.skus.firstOrNull()
        // Same SKU choice as for package components, except that skus is read without a null check
        // here.
        if (sku != null) {
            ConditionBundleLine(
                component = comp.name,
                skuName = sku.name,
                priceFen = sku.priceFen,
                items = sku.items.map { PackageSkuItemView(it.name, it.qty, it.priceFen) },
                isService = false,
            )
        } else {
            // Chronic components are matched by refId rather than id; when no product matches, the
            // service line's price is parsed from priceNote via priceFenOfNoteA69, so a note
            // without a ¥ amount gives 0.
            CatalogStore.mallProductsOrFallback.firstOrNull { it.id == comp.refId }?.let { p ->
                ConditionBundleLine(
                    component = p.name,
                    skuName = "按单品计价",
                    priceFen = p.priceFen,
                    items = listOf(PackageSkuItemView(p.name, 1, p.priceFen)),
                    isService = false,
                )
            } ?: ConditionBundleLine(
                component = comp.name,
                skuName = "服务单品",
                priceFen = priceFenOfNoteA69(comp.priceNote),
                items = emptyList(),
                isService = true,
            )
        }
    }

/**
 * 按病种引用的套餐 id，依次查 sleep → chronic → tier 三套数据集构建展示卡；
 * 找不到的引用被跳过，全部缺失时返回空列表。
 */
fun packageCardsOf(diseaseId: String): List<ConditionPackageCard> {
    // A disease with no entry gets an empty reference list and therefore an empty card list.
    val refs = TcmCatalog.packageRefsByDisease[diseaseId].orEmpty()
    // Cards keep the order of the references, and a repeated reference yields a repeated card; an
    // id present in several datasets resolves to the first match in the order sleep, chronic,
    // catalog.
    return refs.mapNotNull { pkgId ->
        val sleep = MockFixtures.sleepTiers.firstOrNull { it.id == pkgId }
        when {
            // Sleep tiers always navigate to the sleep pathway. Their price sums the required
            // components, e.g. required items of 9900 and 19900 fen plus an optional 5000 give
            // 29800. seed is not passed, so the class default applies.
            sleep != null -> ConditionPackageCard(
                id = sleep.id,
                name = sleep.name,
                tier = tierLabelOfA69(sleep.name),
                priceFen = sleep.components.filter { it.required }.sumOf { it.priceFen },
                priceNote = sleep.priceNote,
                pathway = "sleep",
                delivery = sleep.delivery ?: PKG_DELIVERY_DEFAULT,
                bundle = bundleOfPackageComponents(sleep.components),
            )

            else -> {
                // If no chronic package matches either, catalog tiers are searched last; a miss
                // there returns null, and mapNotNull drops the reference.
                val chronic = MockFixtures.chronicPackages.firstOrNull { it.id == pkgId }
                when {
                    // Chronic packages supply their own tier label, price and pathway id instead
                    // of deriving them, and always use the default delivery text.
                    chronic != null -> ConditionPackageCard(
                        id = chronic.id,
                        name = chronic.name,
                        tier = chronic.tier,
                        priceFen = chronic.priceFen,
                        priceNote = chronic.priceNote,
                        pathway = chronic.pathwayId,
                        delivery = PKG_DELIVERY_DEFAULT,
                        bundle = bundleOfChronicComponents(chronic.components),
                    )

                    else -> MockFixtures.catalogTiers.firstOrNull { it.id == pkgId }?.let { tier ->
                        ConditionPackageCard(
                            id = tier.id,
                            name = tier.name,
                            tier = tierLabelOfA69(tier.name),
                            priceFen = tier.components.filter { it.required }.sumOf { it.priceFen },
                            priceNote = tier.priceNote,
                            pathway = tier.pathKey,
                            delivery = tier.delivery ?: PKG_DELIVERY_DEFAULT,
                            bundle = bundleOfPackageComponents(tier.components),
                            seed = tier.id.startsWith("cat-cond-"),
                        )
                    }
                }
            }
        }
    }
}
