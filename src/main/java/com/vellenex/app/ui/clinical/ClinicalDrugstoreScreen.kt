/*
 * Renders a medication-consultation screen where a tab selection and a search box narrow a fixed
 * product list, and the result feeds a catalog section plus per-tab notice sections. Catalog
 * actions either add a product id to a local purchase list or open a consult or theory sheet by
 * setting the matching product state. Both the purchase list and the consult sheet submit through
 * TicketStore.create in a coroutine, tagged with the current subject id. Each submit path has its
 * own busy flag, set before launch and cleared in both outcomes, so repeated taps while a request
 * is pending are ignored.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.vellenex.app.LocalLocator
import com.vellenex.app.api.CreateTicketRequest
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.mock.DrugCategory
import com.vellenex.app.data.mock.DrugProduct
import com.vellenex.app.data.mock.MockMedical
import com.vellenex.app.data.mock.MockProductTheory
import com.vellenex.app.data.support.TicketStore

import kotlinx.coroutines.launch

@Composable
fun ClinicalDrugstoreScreen(onToast: (String) -> Unit = {}, onNavigate: (String) -> Unit = {}) {
    val toast = LocalFsToast.current
    val locator = LocalLocator.current
    val scope = rememberCoroutineScope()
    // The current subject id becomes the ticket's subjectId in both submit paths.
    val subjectId by SubjectSession.currentId.collectAsState()

    // Tab keys double as filter keys; the initial "OTC" means the OTC catalog and OTC notice
    // section show first.
    var selectedTab by remember { mutableStateOf("OTC") }
    var search by remember { mutableStateOf("") }
    // 拟购清单：保存药品 id
    val cart = remember { mutableStateListOf<String>() }
    var consultProduct by remember { mutableStateOf<DrugProduct?>(null) }
    var theoryProduct by remember { mutableStateOf<DrugProduct?>(null) }
    var submitting by remember { mutableStateOf(false) }
    var consultSubmitting by remember { mutableStateOf(false) }

    val products = MockMedical.drugProducts
    // For "DEC" two categories match; for "CTRL" nothing matches, so the catalog gets an empty
    // list; any other key must equal the category's enum name exactly, e.g. "Rx" matches only a
    // category named Rx.
    val filtered = products.filter { p ->
        val matchTab = if (selectedTab == "DEC") {
            p.category == DrugCategory.DecoctionPieces || p.category == DrugCategory.DecoctionService
        } else if (selectedTab != "CTRL") {
            p.category.name == selectedTab
        } else {
            false
        }
        // The keyword is trimmed first, so an all-space query such as "  " becomes empty and
        // matches every product in the tab; otherwise a case-insensitive hit in name, note or spec
        // is enough.
        val kw = search.trim()
        matchTab && (kw.isEmpty() || p.name.contains(kw, ignoreCase = true) ||
            p.note.contains(kw, ignoreCase = true) || p.spec.contains(kw, ignoreCase = true))
    }

    FsScaffold(title = "用药咨询") {
        FsSegmentedTabs(
            tabs = listOf("OTC" to "OTC 中成药", "Rx" to "处方药", "DEC" to "饮片与代煎", "CTRL" to "颗粒/制剂"),
            selected = selectedTab,
            onSelect = { selectedTab = it },
        )
        // 目录页内筛选：仅作用于商品目录，不影响下方合规/咨询等固定分区
        if (selectedTab != "CTRL") {
            // Hidden on "CTRL", but the typed text is kept and applies again when switching back
            // to another tab.
            FsField(
                value = search,
                onValueChange = { search = it },
                placeholder = "搜索药品名称 / 适应症 / 规格",
                modifier = Modifier.padding(top = FsTheme.space.sm),
            )
        }
        // A repeated add keeps the list free of duplicate ids, yet the confirmation toast still
        // appears each time.
        val addToCart: (DrugProduct) -> Unit = remember(toast) { { p ->
            if (!cart.contains(p.id)) cart.add(p.id)
            toast("已加入拟购清单：「${p.name}」")
        } }
        ClinicalDrugstoreCatalogSection(
            selectedTab = selectedTab,
            filtered = filtered,
            onToast = onToast,
            onAddToCart = addToCart,
            onConsult = { consultProduct = it },
            onTheory = { theoryProduct = it },
        )
        ClinicalDrugstoreBoundarySection()
        if (selectedTab == "Rx") {
            ClinicalDrugstoreRxSection(onNavigate)
        }
        if (selectedTab == "DEC") {
            ClinicalDrugstoreDecoctionSection()
        }
        if (selectedTab == "OTC") {
            ClinicalDrugstoreOtcNoticeSection()
        }

        // 拟购清单：非空时显示，提交为药房咨询工单
        if (cart.isNotEmpty()) {
            // Keys include subjectId so the rebuilt lambda captures the current subject; cart and
            // submitting are read as state when the lambda runs, so they need no keys.
            val onSubmit = remember(products, scope, locator, subjectId, toast) { submit@{
                // Drops a second tap while a request is in flight, and an empty list.
                if (cart.isEmpty() || submitting) return@submit
                submitting = true
                // Ids with no matching product are skipped, so a list of 3 ids with one unknown
                // gives a title count of 2.
                val names = cart.mapNotNull { id -> products.firstOrNull { it.id == id }?.name }
                scope.launch {
                    TicketStore.create(
                        api = locator.api,
                        request = CreateTicketRequest(
                            subjectId = subjectId,
                            category = "用药咨询",
                            priority = "P2",
                            title = "OTC 拟购清单咨询（${names.size} 件）",
                            description = "拟购 OTC：${names.joinToString("、")}" +
                                "\n说明：OTC 按说明书选购；本清单不构成处方，支付与配送由药房核单后另行确认。" +
                                "\n如需药师指导用法用量或相互作用，请在工单中补充当前用药。",
                        ),
                    ).onSuccess {
                        // The list is cleared only on success; on failure it stays so the user can
                        // retry.
                        cart.clear()
                        submitting = false
                        toast("已提交药房咨询工单：可在「我的 > 售后与工单」查看")
                    }.onFailure {
                        submitting = false
                        toast("提交失败：${it.message ?: "请稍后重试"}")
                    }
                }
            } }
            // Clears without confirmation and without touching the submitting flag.
            val onClearCart = remember(toast) { { cart.clear(); toast("已清空拟购清单") } }
            ClinicalDrugstoreCartSection(
                cart = cart,
                products = products,
                submitting = submitting,
                onSubmit = onSubmit,
                onRemoveFromCart = { cart.remove(it) },
                onClearCart = onClearCart,
                onToast = onToast,
            )
        }

        Text(
            "销售主体以实际资质接入为准；未定义售后政策与审查流程的品类不上架。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(horizontal = FsTheme.space.xs),
        )
    }

    // 药品理论说明
    theoryProduct?.let { p ->
        MockProductTheory.theoryOf(p.id)?.let { theory ->
            DrugTheorySheet(profile = theory, name = p.name, onClose = { theoryProduct = null })
        }
    }

    // 用药咨询：提交工单
    // 通过 TicketStore 创建工单（CreateTicketRequest）
    ClinicalDrugstoreConsultSheet(
        visible = consultProduct != null,
        title = consultProduct?.let { "用药咨询 · ${it.name}" }.orEmpty(),
        onSubmit = remember(scope, locator, subjectId, toast) { {
            // takeIf blocks a second submit while one is pending; with no product selected nothing
            // happens.
            consultProduct?.takeIf { !consultSubmitting }?.let { p ->
                consultSubmitting = true
                scope.launch {
                    TicketStore.create(
                        api = locator.api,
                        request = CreateTicketRequest(
                            subjectId = subjectId,
                            category = "用药咨询",
                            priority = "P2",
                            title = "用药咨询 · ${p.name}",
                            description = "咨询药品：${p.name}（${p.spec}）" +
                                "\n说明：OTC 用药咨询；本咨询不构成处方，支付与配送由药房核单后另行确认。" +
                                "\n如需调整用药或症状持续加重，请走互联网复诊由医师判断。",
                        ),
                    ).onSuccess {
                        // Setting the product to null both ends the consult and hides the sheet,
                        // since visibility is derived from it.
                        consultProduct = null
                        consultSubmitting = false
                        toast("已提交用药咨询工单：可在「我的 > 售后与工单」查看")
                    }.onFailure {
                        // On failure the sheet stays open with the same product so the user can
                        // resubmit.
                        consultSubmitting = false
                        toast("提交失败：${it.message ?: "请稍后重试"}")
                    }
                }
            }
        } },
        onClose = { consultProduct = null },
        onNavigate = onNavigate,
    )
}
