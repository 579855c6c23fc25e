/*
 * Renders the mall product detail drawer as one scrolling bottom sheet. The host draws nothing
 * until a product is chosen, then binds that product into the sheet's callbacks. The sheet draws
 * its sections in a fixed order from the product, its optional profile and its theory entry. It
 * keeps a per-product course dosage in SharedPreferences. It ends with purchase controls, which
 * appear only when the MallGate result allows buying and the fit state is Eligible.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.content.ProductProfileRegistry
import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.mock.MockProductTheory

/**
 * 商品详情抽屉宿主：商品为空时不渲染，否则渲染 [ProductDetailSheet]。
 */
@Composable
fun MallProductDetailHost(
    product: MallProduct?,
    userCondition: String?,
    ownedIds: Set<String>,
    onOpenPackages: () -> Unit,
    onClose: () -> Unit,
    onAddCart: (MallProduct) -> Unit,
    onBuyNow: (MallProduct) -> Unit,
    onOpenSupport: () -> Unit,
    onOpenSafety: () -> Unit,
    onToggleOwned: (productId: String) -> Unit,
) {
    // A null product means the drawer is closed: returning before composing anything removes the
    // sheet, and onClose is left to the caller to clear the selection.
    if (product == null) return
    // The product-free callbacks of the sheet are wrapped here so every action carries the current
    // product or its id, and owned is derived from membership of the id in ownedIds.
    ProductDetailSheet(
        p = product,
        userCondition = userCondition,
        onOpenPackages = onOpenPackages,
        onClose = onClose,
        onAddCart = { onAddCart(product) },
        onBuyNow = { onBuyNow(product) },
        onOpenSupport = onOpenSupport,
        onOpenSafety = onOpenSafety,
        owned = product.id in ownedIds,
        onToggleOwned = { onToggleOwned(product.id) },
    )
}

/**
 * 商品详情底部抽屉：是什么 / 适合谁 / 怎么用 / 疗程用量 / 五关准入 / 凭什么信 / 评价与问答 / 不买也可以 / 怎么售后。
 * 有商品画像时展示 [ProductProfileRegistry] 中的成分、规格、适合/不适合与证据等级；无画像则退回标签字段。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ProductDetailSheet(
    p: MallProduct,
    userCondition: String?,
    onOpenPackages: () -> Unit,
    onClose: () -> Unit,
    onAddCart: () -> Unit,
    onBuyNow: () -> Unit,
    onOpenSupport: () -> Unit,
    onOpenSafety: () -> Unit,
    owned: Boolean,
    onToggleOwned: () -> Unit,
) {
    // fitInfoOf combines the theory entry, the user's condition and the demo flag into one result;
    // its state later drives both the gate input and the bottom purchase area.
    val info = fitInfoOf(MockProductTheory.theoryOf(p.id), userCondition, p.demo)
    // A null profile switches every section below to its fallback text or omits the profile lines.
    val profile = ProductProfileRegistry.of(p.id)
    val theory = MockProductTheory.theoryOf(p.id)
    // The action chip uses the first theory method; a missing theory, missing methods or an empty
    // list all fall through to wufaOfProduct.
    val wufa = theory?.theory?.methods?.firstOrNull() ?: wufaOfProduct(p)
    // 保存用量后的提示
    val toast = LocalFsToast.current
    // 用量持久化：SharedPreferences 跨抽屉重开沿用。
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // The preferences handle is remembered without a key, so it is fetched once per composition
    // and shared by reads and the save button.
    val prefs = androidx.compose.runtime.remember { ctx.getSharedPreferences("vellenex_mall", android.content.Context.MODE_PRIVATE) }
    // 按商品记忆每日次数与周数，默认 1 次/日、4 周。
    var daily by androidx.compose.runtime.remember(p.id) { androidx.compose.runtime.mutableStateOf(prefs.getInt("course_daily_${p.id}", 1)) }
    // Both counters are keyed on p.id, so switching to another product in the same composition
    // re-reads that product's saved values instead of carrying over the previous ones.
    var weeks by androidx.compose.runtime.remember(p.id) { androidx.compose.runtime.mutableStateOf(prefs.getInt("course_weeks_${p.id}", 4)) }
    // open is hard-wired to true because the host's null check already decides visibility.
    FsBottomSheet(open = true, onClose = onClose, title = "商品详情") {
        Spacer(Modifier.height(FsTheme.space.xs))
        ProductVisualHeader(p, info, owned)
        Spacer(Modifier.height(8.dp))
        Text(p.name, color = FsTheme.colors.ink, style = FsTheme.type.headingSm)
        // The caption is built by concatenation, so an empty seller or tag still leaves the " · "
        // separator visible.
        Text(p.seller + " · " + p.tag, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        Spacer(Modifier.height(4.dp))
        // 售价 + 计价单位
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
            // Price is stored in fen and converted for display only; no arithmetic is done on the
            // shown string.
            Text(fen2yuan(p.priceFen), color = FsTheme.colors.brand, style = FsTheme.type.headingSm.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.Bold))
            Text(" / 件", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(bottom = 2.dp))
        }
        Spacer(Modifier.height(8.dp))
        // 动作标签；示例商品另加标记
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            WufaChip(wufa, "动作 · " + wufaPlainOf(wufa))
            // The demo marker sits next to the action chip and is the only visual demo hint in the
            // header besides ProductVisualHeader.
            if (p.demo) FsStatusChip("示例商品", FsTone.Gold)
        }
        Spacer(Modifier.height(8.dp))

        // 是什么
        Text("是什么", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold))
        // With a profile, positioning, specification and one line per ingredient are shown;
        // without one, a single generic line names the unit and seller.
        if (profile != null) {
            Text(profile.positioning, color = FsTheme.colors.inkA(0.68f), style = FsTheme.type.captionXs)
            Text("规格：" + profile.specification, color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
            profile.ingredients.forEach { Text("· $it", color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs) }
        } else {
            Text("计价单位：件 · 销售主体：${p.seller} · 资质与批次说明见下方", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // 关联套餐入口
            PackageRefChips(p.id, onOpenPackages)
        }
        Spacer(Modifier.height(8.dp))

        // 适合谁
        Text("适合谁", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold))
        // The fit reason is preferred; when it is null the state's metaLabel is shown so the row
        // is never empty.
        Text(info.reason ?: info.state.metaLabel, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        // The no-purchase alternative appears only when the fit result supplies one.
        info.alt?.let { Text("无购买替代：$it", color = FsTheme.colors.brand.copy(alpha = 0.8f), style = FsTheme.type.captionXs) }
        profile?.suitableFor?.forEach { Text("适合 · $it", color = FsTheme.colors.inkA(0.6f), style = FsTheme.type.captionXs) }
        // The not-suitable lines use the gold-deep warning colour to separate them from the
        // neutral suitable list above.
        profile?.notSuitableFor?.forEach { Text("不适合 / 先就医 · $it", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs) }
        Spacer(Modifier.height(8.dp))

        // 怎么用
        Text("怎么用", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold))
        // The product note is always shown; the profile usage, interaction warnings and storage
        // are added beneath it only when a profile exists.
        Text(p.note, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        profile?.let { prof ->
            prof.usage.forEach { Text("· $it", color = FsTheme.colors.inkA(0.6f), style = FsTheme.type.captionXs) }
            prof.interactions.forEach { Text("注意 · $it", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs) }
            Text("储存：" + prof.storage, color = FsTheme.colors.inkA(0.5f), style = FsTheme.type.captionXs)
        }
        // 已具备标记：标记后不重复推荐
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(FsTheme.colors.brandSoft).padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted text takes the remaining width so the toggle action stays right-aligned
            // regardless of message length.
            Text(
                text = if (owned) "已具备：家中已有同类用品，可不购买" else "家中已有同类用品？标记后不重复推荐",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.weight(1f),
            )
            // Tapping only calls onToggleOwned; the label flips when the caller updates ownedIds
            // and the host recomposes with a new owned value.
            Text(
                text = if (owned) "取消已具备" else "标记为已具备",
                color = FsTheme.colors.brand,
                style = FsTheme.type.captionXs.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.Medium),
                modifier = Modifier.clickable { onToggleOwned() },
            )
        }
        Spacer(Modifier.height(8.dp))
        // 疗程用量：每日次数 × 7 × 周数
        Text("疗程用量", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold))
        // A chip is highlighted when its value equals the current daily count; if the stored value
        // is not 1, 2 or 3, no chip is highlighted but the total below still uses it.
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) { listOf(1, 2, 3).forEach { n -> FsChip("$n 次/日", if (daily == n) FsTone.Jade else FsTone.Neutral, { daily = n }, true) } }
        Spacer(Modifier.height(4.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) { listOf(4, 8, 12).forEach { w -> FsChip("$w 周", if (weeks == w) FsTone.Jade else FsTone.Neutral, { weeks = w }, true) } }
        // For example, 2 per day for 8 weeks gives 2 × 7 × 8 = 112; the largest chip combination,
        // 3 × 12 weeks, gives 252.
        Text("共需 ${daily * 7 * weeks} 次用量", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold))
        Text("请按包装规格换算盒数；仅为换算与提醒，不构成用药建议，处方药按医嘱。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        // Saving writes both keys in one editor with apply, which updates memory at once and
        // writes to disk later. The due date depends only on weeks, so choosing 8 weeks gives
        // today plus 56 days whatever the daily count is.
        FsButtonGhost(
            text = "保存用量并设复购提醒",
            onClick = {
                // 仅保存用量到本机，并提示预计用完日期
                prefs.edit().putInt("course_daily_${p.id}", daily).putInt("course_weeks_${p.id}", weeks).apply()
                val due = java.time.LocalDate.now().plusWeeks(weeks.toLong())
                toast("已保存用量：每日 $daily 次 · $weeks 周；预计 $due 用完，将提前提醒")
            },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))

        // 五关准入 + 资质公示
        val gate = com.vellenex.app.domain.care.MallGate.evaluate(
            p.tag, p.demo, info.state == FitState.Eligible, p.seller,
        )
        // The gate is evaluated inline on every recomposition from tag, demo flag, whether the fit
        // state is Eligible, and seller.
        Text("五关准入", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold))
        gate.items.forEach { g ->
            Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.Top) {
                // Each gate state maps to one tone: Pass is jade, Info is neutral, Pending is gold
                // and Blocked is risk.
                FsStatusChip(g.label, when (g.state) {
                    com.vellenex.app.domain.care.MallGate.State.Pass -> FsTone.Jade
                    com.vellenex.app.domain.care.MallGate.State.Info -> FsTone.Neutral
                    com.vellenex.app.domain.care.MallGate.State.Pending -> FsTone.Gold
                    com.vellenex.app.domain.care.MallGate.State.Blocked -> FsTone.Risk
                })
                Spacer(Modifier.width(8.dp))
                Text(g.detail, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(8.dp))
        // 凭什么信：证据等级与资质说明
        Text("凭什么信", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold))
        // The evidence level and evidence lines appear only with a profile; the batch, report and
        // licence lines below are fixed texts, except for the tag and seller.
        profile?.let { pp ->
            Text("证据等级：" + pp.evidenceLevel, color = FsTheme.colors.inkA(0.6f), style = FsTheme.type.captionXs)
            pp.evidence.forEach { Text("· $it", color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs) }
        }
        Text("批次：批次资料待补充", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        Text("检测报告：待补充（未提供报告不宣称合格）", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        Text("资质公示：" + p.tag + " · 销售主体 " + p.seller + " · 资质复核中，正式上架前公示证照", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        Spacer(Modifier.height(8.dp))
        Text("评价与问答", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold))
        Text("暂无真实评价与问答；不生成示例好评。购买后可提问，差评不会被隐藏。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        Spacer(Modifier.height(8.dp))

        // 不买也可以（替代方案）
        profile?.let { prof ->
            if (prof.alternatives.isNotBlank()) {
                // The heading, text and spacer are all inside the check, so a missing profile or
                // blank alternatives leaves no gap.
                Text("不买也可以", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold))
                Text(prof.alternatives, color = FsTheme.colors.brand.copy(alpha = 0.85f), style = FsTheme.type.captionXs)
                Spacer(Modifier.height(8.dp))
            }
        }

        // 怎么售后
        Text("怎么售后", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold))
        // After-sales terms are fixed text and are the same for every product.
        Text("7 天无理由（未拆封）· 破损包赔 · 物流异常可查", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        Text("出现不适走用药/使用安全报告，不进入普通售后流程。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        // The support and safety buttons split the row equally and call the caller's handlers
        // without any product argument.
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            FsButtonGhost("售后与工单", onOpenSupport, Modifier.weight(1f))
            FsButtonGhost("用药安全报告", onOpenSafety, Modifier.weight(1f))
        }
        Spacer(Modifier.height(FsTheme.space.md))

        // 准入未通过则禁购；通过后按适配状态显示加购/直购或提示。
        if (!gate.canBuy) {
            // canBuy is checked before the fit state, so a failed gate hides the purchase buttons
            // even for an Eligible product; the notice uses the risk tone only when the blocking
            // item's state is Blocked, and otherwise gold.
            val blocking = gate.blocking
            FsNoticeBar(
                "五关未通过：${blocking?.label} · ${blocking?.detail}",
                if (blocking?.state == com.vellenex.app.domain.care.MallGate.State.Blocked) FsTone.Risk else FsTone.Gold,
            )
        } else when (info.state) {
            // This is the only branch that exposes onAddCart and onBuyNow.
            FitState.Eligible -> Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                FsButtonGhost("加入购物袋", onAddCart, Modifier.weight(1f))
                FsButtonPrimary("直接购买", onBuyNow, modifier = Modifier.weight(1f))
            }
            // Blocked and NeedsReview get their own notices; any other fit state falls to the
            // neutral "insufficient information" notice.
            FitState.Blocked -> FsNoticeBar("当前不建议加购 · 见适配理由", FsTone.Risk)
            FitState.NeedsReview -> FsNoticeBar("待复核 · 暂不可购买", FsTone.Gold)
            else -> FsNoticeBar("资料不足 · 补齐后重新评估", FsTone.Neutral)
        }
    }
}
