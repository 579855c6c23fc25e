/*
 * Renders the herb archive screen: a catalog of items split across five tabs, with filters, counts
 * and a detail sheet that sends the user to the prescription, clinic or mall flow based on each
 * item's legal class. Three pieces of local state drive it: the current tab, the filter set and
 * the item whose sheet is open. The catalog is filtered once per recomposition, and that one list
 * feeds both the tab's summary count and the tab section. Picking an item opens the sheet, and its
 * call-to-action or close button clears the selection.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.nav.FsSectionTabs
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsHeroTopRow
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.archive.ArchiveFocusStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmSku
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.mall.MallIntent
import com.vellenex.app.ui.prescriptions.FsFoundationPriorityNotice

@Composable
fun A70HerbArchiveScreen(
    onBack: () -> Unit,
    onOpenMall: () -> Unit,
    onOpenRx: () -> Unit,
    onOpenClinics: () -> Unit,
    onPhotoRecognize: () -> Unit = {},
    onTabSelected: (String) -> Unit = {}
) {
    // Used only to choose the starting tab; `remember` evaluates it on first composition, so later
    // changes to the store do not switch tabs.
    val pendingHerb = ArchiveFocusStore.pendingHerbId
    // The tab is a string key that must match the first element of one of the pairs in `tabs`,
    // because every `when` below compares against those literals.
    var tab by remember { mutableStateOf(if (pendingHerb != null) "archive" else "daodi") }
    var filters by remember { mutableStateOf(HerbFilters()) }
    // A null value means no detail sheet is shown.
    var selectedSku by remember { mutableStateOf<TcmSku?>(null) }

    // Renaming a key here means changing the same literal in the summary `when`, the section
    // `when` and the initial tab choice.
    val tabs = listOf(
        "daodi" to "道地药材",
        "food" to "药食同源",
        "micro" to "微量元素",
        "lab" to "检测服务",
        "archive" to "本草全库"
    )

    FsScaffold(
        header = {
            Column {
                FsHeroCard {
                    FsHeroTopRow(eyebrow = "档案与渠道", onClick = onBack)
                    Text(
                        "药材档案 · 不可购",
                        color = FsTheme.colors.onBrandText,
                        style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold)
                    )
                    Text(
                        "知识与渠道档案，不进购物车；饮片需处方走医疗，食品/保健食品请到商城购买。",
                        color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
                        style = FsTheme.type.captionXs
                    )
                }
                FsNavChrome(route = "app/herbs", title = "道地药材与微量元素档案")
                FsSectionTabs(route = "app/herbs", onNavigate = onTabSelected)
            }
        }
    ) {
        FsNoticeBar(
            "检测数值以真实批次报告为准；本页不展示任何编造数值。",
            FsTone.Gold
        )
        // `gate.summary` is only used inside the closing notice text.
        val gate = SleepFoundationRegistry.gateFor(SleepFoundationRegistry.status)
        val catalog = TcmCatalog.skus
        // The archive tab ignores this list and hides the filter controls, but `filters` is kept,
        // so earlier filters still apply when the user returns to another tab.
        val visibleCatalog = catalog.filter { it.matches(filters) }
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            FsButtonPrimary("去复诊开方", onOpenRx, modifier = Modifier.weight(1f))
            FsButtonGhost("去商城", onOpenMall, modifier = Modifier.weight(1f))
        }
        FsButtonGhost(
            label = "拍照识药 · 拍饮片或植物",
            onClick = onPhotoRecognize,
            modifier = Modifier.fillMaxWidth()
        )
        FsSegmentedTabs(options = tabs, selected = tab, onSelect = { tab = it })
        if (tab != "archive") {
            // Each tab counts the filtered list with its own predicate, and `else` covers "lab".
            // For example, if three filtered items have a legal class containing 饮片, the daodi
            // summary reads "本类 3 项 · 法定类别 饮片".
            val summary = when (tab) {
                "daodi" -> "本类 " + visibleCatalog.count { it.legalClass.contains("饮片") } + " 项 · 法定类别 饮片"
                "food" -> "本类 " + visibleCatalog.count {
                    it.channel == "mall" && it.legalClass == "药食同源食材"
                } + " 项 · 法定类别 药食同源食材"
                "micro" -> "本类 " + visibleCatalog.count {
                    it.id.startsWith("T-") && it.channel == "mall"
                } + " 项 · 法定类别 保健食品"
                else -> "本类 " + visibleCatalog.count { it.legalClass == "检测服务" } + " 项 · 法定类别 检测服务"
            }
            Text(
                summary,
                modifier = Modifier.padding(top = FsTheme.space.xs),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs
            )
            A70HerbFilterSection(filters = filters, onChange = { filters = it })
        }
        // The micro section receives no `onOpenDetail` and the archive section receives no
        // arguments, so only daodi, food and lab can open the detail sheet from here.
        when (tab) {
            "daodi" -> A70DaodiTabSection(
                visibleSkus = visibleCatalog,
                onOpenRx = onOpenRx,
                onOpenDetail = { selectedSku = it }
            )
            "food" -> A70FoodTabSection(
                visibleSkus = visibleCatalog,
                onOpenMall = onOpenMall,
                onOpenDetail = { selectedSku = it }
            )
            "micro" -> A70MicroTabSection(
                visibleSkus = visibleCatalog,
                onOpenClinics = onOpenClinics,
                onOpenMall = onOpenMall
            )
            "lab" -> A70LabTabSection(
                visibleSkus = visibleCatalog,
                onOpenClinics = onOpenClinics,
                onOpenDetail = { selectedSku = it }
            )
            "archive" -> A70HerbFullArchiveTabSection()
        }
        // The label and the action use the same ordered checks. The 饮片 substring is tested first,
        // then an exact 检测服务 match, and anything else goes to the mall. Keep the two `when` blocks
        // in step.
        selectedSku?.let { sku ->
            val ctaLabel = when {
                sku.legalClass.contains("饮片") -> "去复诊开方"
                sku.legalClass == "检测服务" -> "去诊所预约"
                else -> "去商城"
            }
            A70HerbDetailSheet(
                sku = sku,
                ctaLabel = ctaLabel,
                onCta = {
                    when {
                        sku.legalClass.contains("饮片") -> onOpenRx()
                        sku.legalClass == "检测服务" -> onOpenClinics()
                        else -> {
                            // The sku id is written to `MallIntent` before `onOpenMall` runs, so
                            // the value is already set when navigation starts.
                            MallIntent.initialProductId = sku.id
                            onOpenMall()
                        }
                    }
                    selectedSku = null
                },
                onClose = { selectedSku = null }
            )
        }
        // This notice is always rendered, whatever the tab or selection, and it embeds the current
        // gate summary in its detail text.
        FsFoundationPriorityNotice(
            title = "基础参考",
            headline = "档案不是处方",
            detail = "启动条件：${gate.summary} 药材档案是知识/档案，不是处方；基础健康未稳定时疾病特异用药需医师/药师评估。本页不生成药味、剂量或处方，检测报告、渠道分流与价格/购物车规则不变。"
        )
        // This disclaimer is always shown as the last line of the page.
        Text(
            "示意数据 · 药品/饮片按处方与审方流程管理 · 检测结果由医师解释 · 不构成诊断或疗效承诺",
            modifier = Modifier.padding(top = FsTheme.space.sm),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs
        )
    }
}
