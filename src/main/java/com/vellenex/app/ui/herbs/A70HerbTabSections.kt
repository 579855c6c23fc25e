/*
 * Renders the bodies of four herb-page tabs in Compose. Each section takes the same visibleSkus
 * list and filters it by legalClass, channel or id prefix, then shows per-SKU cards or rows next
 * to fixed notice cards. Navigation arrives as callbacks. Before any per-product mall callback
 * runs, the product id is written to the shared MallIntent.initialProductId. Three sections
 * delegate each matching SKU to A70HerbSkuCard, passing a button label, the button action and a
 * detail callback.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmSku
import com.vellenex.app.ui.mall.MallIntent

/** 道地药材 Tab 区块 */
@Composable
fun A70DaodiTabSection(
    visibleSkus: List<TcmSku>,
    onOpenRx: () -> Unit,
    onOpenDetail: (TcmSku) -> Unit,
) {
    // The check is a substring test, so any legalClass that contains 饮片 counts as a
    // decoction-piece SKU, not only an exact value.
    val dishes = visibleSkus.filter { it.legalClass.contains("饮片") }
    dishes.forEach { d -> A70HerbSkuCard(d, "去复诊开方", onOpenRx, { onOpenDetail(d) }) }
    // This uses the same predicate as the filter above, so the empty-state card shows exactly when
    // the dishes list is empty and no SKU cards were drawn.
    if (visibleSkus.none { it.legalClass.contains("饮片") }) {
        FsSectionCard("道地药材 · 饮片档案") { Text("可见范围内没有饮片档案。切换到「开发方 · B-03」查看 v2 饮片品控示例。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs) }
    }
    // This card has no condition. When nothing matches, two cards with the same title appear one
    // after the other.
    FsSectionCard("道地药材 · 饮片档案") {
        Text("切换至「开发方 · B-03」体验饮片看板。Prototype 仅承接已批准的 v2 饮片档案进入开发口径。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
    }
}

/** 药食同源 Tab 区块 */
@Composable
fun A70FoodTabSection(
    visibleSkus: List<TcmSku>,
    onOpenMall: () -> Unit,
    onOpenDetail: (TcmSku) -> Unit,
) {
    FsSectionCard("药食同源 · 普通食品") {
        Text(
            "按 B-01 采纳：有效食品签在商城/体质场景展示；案例药材与普通食品同源不混签；不得在食品文案里出现适应症或诊疗动作。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
    }
    // Both tests are exact equality, unlike the substring test in the other tabs. A SKU must be in
    // the mall channel and have exactly this legalClass.
    val foods = visibleSkus.filter { it.channel == "mall" && it.legalClass == "药食同源食材" }
    foods.forEach { f ->
        A70HerbSkuCard(f, "去商城", {
            // The id is written before onOpenMall runs, so the mall side can read it once it
            // opens. The field is a single shared slot, so the last tap overwrites any earlier
            // value.
            MallIntent.initialProductId = f.id
            onOpenMall()
        }, { onOpenDetail(f) })
    }
}

/** 微量元素 Tab 区块（补充剂 + 检测服务） */
@Composable
fun A70MicroTabSection(
    visibleSkus: List<TcmSku>,
    onOpenClinics: () -> Unit,
    onOpenMall: () -> Unit,
) {
    FsSectionCard("三类微量元素数据必须分开") {
        Text("国标批次元素 ≠ 人体元素检测 ≠ 补充剂标签；命名「国标批次要素含量」「第三方机构：<名称>+批号」「产品标签 NRV%」。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
    }
    FsSectionCard("药材 / 食品本批检测") {
        Text("只展示第三方实验室批次报告中的元素项目与报告状态；没有报告显示「待补充」，不写「合格 / 零农残 / 富硒」等结论。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        // take(4) caps the rows in list order. For example, with six matching SKUs only the first
        // four are listed.
        val foodSlice = visibleSkus.filter { it.legalClass.contains("饮片") || it.legalClass == "药食同源食材" }.take(4)
        foodSlice.forEach { f ->
            Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
                // The name column is fixed at 88dp, and weight(1f) gives the rest of the row width
                // to the traceElements text.
                Text(f.name, color = FsTheme.colors.ink, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), modifier = Modifier.width(88.dp))
                Text(f.traceElements, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
            }
        }
    }
    FsSectionCard("人体微量元素检测") {
        Text(
            "由医疗机构按项目开单采样，报告由医师或检验解释；不得由设备推算，不凭单次结果直接推荐补充剂。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        // This chip is static text marked selected. It is not built from any SKU data.
        FsChip("T-001 静脉血检测 · 合作实验室", FsTone.Jade, selected = true)
        FsButtonGhost("去诊所预约检测", onOpenClinics, Modifier.fillMaxWidth())
    }
    FsSectionCard("微量元素补充剂") {
        Text("按保健食品/药品标签与批准证书管理；不得超标签剂量，肾病、甲状腺病、妊娠等需先评估。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        // A supplement card is drawn only when the id starts with T- and the channel is mall. A T-
        // id in any other channel is skipped here.
        visibleSkus.filter { it.id.startsWith("T-") && it.channel == "mall" }.forEach { sup ->
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.cardAlt)
                    .padding(FsTheme.space.sm),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(sup.name, color = FsTheme.colors.ink, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), modifier = Modifier.weight(1f))
                    // Every matched SKU gets this same chip label, whatever its legalClass is.
                    FsChip("保健食品", FsTone.Neutral, selected = true)
                }
                Text(sup.safety, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                Text("元素含量：" + sup.traceElements, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                Text("每日上限按标签；孕期、肾病、甲状腺病等须先评估；与铁/钙/锌/铜及茶/咖啡/钙剂间隔咨询医师。", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
                Text(
                    "查看商品 ›",
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.captionXs,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .clickable {
                            // Same order as the food tab: the product id is set first, then the
                            // mall is opened.
                            MallIntent.initialProductId = sup.id
                            onOpenMall()
                        },
                )
            }
        }
        // This button opens the mall without writing MallIntent.initialProductId, so any value
        // already stored there is left unchanged.
        FsButtonGhost("去商城查看", onOpenMall, Modifier.fillMaxWidth())
    }
}

/** 检测服务 Tab 区块 */
@Composable
fun A70LabTabSection(
    visibleSkus: List<TcmSku>,
    onOpenClinics: () -> Unit,
    onOpenDetail: (TcmSku) -> Unit,
) {
    FsSectionCard("检测服务 · 微量元素") {
        Text(
            "由第三方实验室出具批次报告；在药材/食品详情展示报告状态，在执业诊所预约人体微量元素检测（血液/毛发/指甲等由服务方规定）；不凭单次结果直接推荐补充剂。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
    }
    // This is an exact legalClass match. Each lab SKU's card button goes to clinics, while tapping
    // into the card opens its detail.
    val labSkus = visibleSkus.filter { it.legalClass == "检测服务" }
    labSkus.forEach { l ->
        A70HerbSkuCard(l, "去诊所预约", onOpenClinics, { onOpenDetail(l) })
    }
}
