/*
 * Runs the checkout screen for a package tier as a three-phase state machine (Form, Paying,
 * Success). It resolves a package draft for the tier and shows an empty state if there is none.
 * Otherwise, on every recomposition, it derives gating values from several shared stores: the
 * current subject, journey records, bound devices, foundation status, pending data-change reviews,
 * family pay grants and the address book. The `onPay` handler checks these gates in order and
 * creates a pending order through `JourneyStore`, then moves to Paying. The `onPaid` handler pays
 * through `ServerOrderMirror` in a coroutine and moves to Success only on a non-null activation;
 * backing out of Paying cancels the pending order.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectRelation
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.clinical.ChangeReviewStore
import com.vellenex.app.data.family.FamilyGrantStore
import com.vellenex.app.data.journey.ActivationResult
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.PackageSelection
import com.vellenex.app.data.journey.ServerOrderMirror
import com.vellenex.app.domain.clinical.DataChangeReview
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.foundationBlocksDiseasePathway
import com.vellenex.app.ui.prescriptions.foundationPathwayIdOf
import kotlinx.coroutines.launch

// ── 确认订单：表单 → 支付 → 生效三阶段 ──

@Suppress("UNUSED_PARAMETER")
@Composable
fun ConfirmOrderScreen(
    tierId: String?,
    onBack: () -> Unit,
    onOpenTasks: () -> Unit,
    onOpenMe: () -> Unit,
    onOpenOnboarding: () -> Unit,
    onNavigateModule: (String) -> Unit,
    onSuccessPrimary: () -> Unit = {},
    onSuccessSecondary: () -> Unit = {},
) {
    // Keyed on `tierId`, so the `checkout_start` event fires again only when the tier changes,
    // with "default" sent for a null tier.
    LaunchedEffect(tierId) { FsAnalytics.track("checkout_start", mapOf("tier" to (tierId ?: "default"))) }
    // Remembered per tier, so `draftFor` is not re-run on ordinary recompositions.
    val draft = remember(tierId) { PackageSelection.draftFor(tierId) }
    // Every action on the empty-state path, both header buttons and the ghost button, leads back
    // to the packages route.
    if (draft == null) {
        FsScaffold(topBar = {
            CheckoutStepHeader(3, 3, "确认订单", { onNavigateModule(R.packagesRoute()) }, { onNavigateModule(R.packagesRoute()) })
        }) {
            FsEmptyState("未找到套餐组合", "请从套餐页重新选择套餐组合后再确认", {
                FsButtonGhost("去套餐页", { onNavigateModule(R.packagesRoute()) }, Modifier.fillMaxWidth())
            })
        }
        // The early return means none of the checkout state below is created when no draft exists.
        return
    }

    val subjectId by SubjectSession.currentId.collectAsState()
    val journey by JourneyStore.state.collectAsState()
    val locator = LocalLocator.current
    // True if at least one device is BOUND; `onPaid` passes it to `ServerOrderMirror.pay`.
    val bound = locator.domain.devices.collectAsState().value.any { it.state == com.vellenex.app.domain.BindState.BOUND }
    // Requires an onboarding record for the current subject; this is the first gate in `onPay`.
    val onboarded = journey.onboarding.any { it.subjectId == subjectId }
    // Only the first active instance on the same subject and pathway is used, and only its package
    // name reaches the form.
    val owned = journey.instances.firstOrNull {
        it.subjectId == subjectId && it.pathwayId == draft.pathwayId && it.status == "active"
    }
    // 鼻炎为独立发布套餐，不触发睡眠基础上调条件。
    val rhinitisPackage = draft.pathwayId == "rhinitis"
    // The foundation id feeds both the blocking check and the `insomnia` flag, which selects
    // between the Yellow and Red copy variants.
    val foundationId = foundationPathwayIdOf(draft.pathwayId)
    val fStatus = SleepFoundationRegistry.status
    val insomnia = foundationId != "cond-501"
    // 基础状态阻断疾病方向套餐（鼻炎除外）。
    val bedFoundationBlocksDisease = !rhinitisPackage && foundationBlocksDiseasePathway(foundationId, fStatus)
    // cond-* 方向须待专业批准后方可交易。
    val blueprintPendingApproval = draft.pathwayId.startsWith("cond-")
    // 按基础状态给出的执行说明。
    val foundationCopy = when {
        // For rhinitis this text replaces the status-based copy whatever `fStatus` is.
        rhinitisPackage -> "该方向为独立发布套餐：不触发睡眠基础上调条件，按已批准包含项与安全筛查确认后启动。"
        else -> when (fStatus) {
        com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus.Yellow ->
            if (insomnia) "基础健康未稳定：疾病特异加量包含项不默认勾选"
            else "基础健康未稳定：基础路径任务可照常确认，2 周复盘后再评估加量"
        com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus.Red ->
            if (insomnia) "基础健康待改善：暂缓疾病套餐支付"
            else "基础健康待改善：先处理基础并转专业评估"
        com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus.Green ->
            "基础已稳定：正常"
        com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus.Unknown ->
            "基础待评估：先补齐最小资料集再确认"
    } }

    // 三阶段：Form → Paying → Success。
    var phase by remember { mutableStateOf(Phase.Form) }
    // checkoutFor："self" 为本人，否则为家人 profile id。
    var checkoutFor by remember { mutableStateOf("self") }
    // `placing` is passed to the form; `onPay` sets it before building the order and clears it
    // afterwards.
    var placing by remember { mutableStateOf(false) }
    var pickerOpen by remember { mutableStateOf(false) }
    // Guards `onPaid` against re-entry while the payment coroutine runs; it is reset on both the
    // null result and success.
    var creating by remember { mutableStateOf(false) }
    var pendingOrder by remember { mutableStateOf<JourneyOrder?>(null) }
    var activation by remember { mutableStateOf<ActivationResult?>(null) }
    // picker 内选中的地址；空 = 默认地址。
    var pickedAddressId by remember { mutableStateOf<String?>(null) }
    // 末级 SKU 选择：lineId → skuId，初值取各行已选 SKU。
    var selectedSkus by remember(draft.packageId) {
        // Lines with a blank `selectedSkuId` get no entry, so SKU resolution below falls back to
        // the recommended or first SKU for them.
        mutableStateOf(draft.lines.filter { it.selectedSkuId.isNotBlank() }.associate { it.id to it.selectedSkuId })
    }

    // 本人或分账人有待复核且阻断购买的资料变更时，不可确认下单。
    val dataChanges by ChangeReviewStore.changes.collectAsState()
    // Matches a change for either the current subject id or the `checkoutFor` value. Only the
    // first matching change produces the note.
    val changeNote = dataChanges.firstOrNull {
        (it.subjectId == subjectId || it.subjectId == checkoutFor) &&
            blocksPurchase(it.kind)
    }?.let {
        // A kind that fails to parse falls back to the generic label.
        val label = runCatching { DataChangeReview.Kind.valueOf(it.kind).label }.getOrDefault("资料")
        "新增${label}「${it.detail}」：相关商品与套餐复核完成前不可确认"
    }

    // 家人付费授权：授权表中 pay 为 true 的家人。
    val familyGrants by FamilyGrantStore.state.collectAsState()
    val familyProfiles = SubjectSession.profiles.filter { it.relation == SubjectRelation.Family }
    // The `pay` flag must be exactly true; a missing profile entry or missing key counts as not
    // granted.
    val grantedFamily = familyProfiles.filter { familyGrants[it.id]?.get("pay") == true }
    // Family profiles that lack the pay grant.
    val revokedFamily = familyProfiles.filter { profile -> grantedFamily.none { it.id == profile.id } }
    val grantedNames = revokedFamily.map { it.name }

    // 收货地址：候选来自地址簿；优先 picker 选中项，否则取默认地址。
    val addresses by AddressBookStore.state.collectAsState()
    // "self" maps to a null subject for the address-book lookups.
    val checkoutSubject = if (checkoutFor == "self") null else checkoutFor
    val candidates = AddressBookStore.checkoutCandidates(checkoutSubject, subjectId)
    // If the picked id is not among the current candidates, for example after switching
    // `checkoutFor`, resolution falls through to the default address.
    val address = candidates.firstOrNull { it.id == pickedAddressId }
        ?: AddressBookStore.checkoutDefaultAddress(checkoutSubject, subjectId)

    val toast = LocalFsToast.current
    val scope = rememberCoroutineScope()

    // 解析各行 SKU：用户选中 → 推荐 → 首个；价格、名称、随附项与「不购置」标记随 SKU。
    val lines = draft.lines.map { line ->
        val sku = line.skus.firstOrNull { it.id == selectedSkus[line.id] }
            ?: line.skus.firstOrNull { it.recommended == true }
            ?: line.skus.firstOrNull()
        // Example: SKU A at 100 fen is recommended, and SKU B at 0 fen has a name containing 不购置.
        // If B is selected, the price is 0 and `excluded` is true; with no selection, A is used. A
        // line with no SKUs keeps its own price, gets an empty id, name and items, and is not
        // excluded.
        line.copy(
            priceFen = sku?.priceFen ?: line.priceFen,
            selectedSkuId = sku?.id.orEmpty(),
            selectedSkuName = sku?.name.orEmpty(),
            items = sku?.items ?: emptyList(),
            excluded = sku != null && sku.priceFen == 0 && sku.name.orEmpty().contains("不购置"),
        )
    }
    // `grouped` still contains excluded and clinical lines for display; `selectedBySeller` strips
    // them and drops any seller left with no lines.
    val grouped = lines.filter { it.required || it.selected }.groupBy { it.seller }
    val selectedBySeller = grouped.mapValues { (_, group) ->
        // 排除已排除项与临床项。
        group.filter { !it.excluded && it.kind != "clinical" }
    }.filterValues { it.isNotEmpty() }
    // Example: a required 5000-fen line, a selected excluded line and a 2000-fen clinical line
    // give a total of 5000.
    val total = lines.filter { it.required || it.selected }
        .filter { !it.excluded && it.kind != "clinical" }.sumOf { it.priceFen }

    // The gates are checked in order, and the first failing one shows a toast and stops. The
    // onboarding gate also navigates to onboarding.
    val onPay = {
        if (!onboarded) {
            toast("请先完成建档与知情同意，再确认套餐")
            onOpenOnboarding()
        } else if (blueprintPendingApproval) {
            toast("该方向为 100 病种方案示例，待专业批准后方可交易")
        } else if (changeNote != null) {
            toast("资料更新待复核：相关商品与套餐复核完成前不可确认")
        } else if (address == null) {
            toast("请先添加收货地址，再确认下单")
        } else {
            // 只建待支付订单，生效在支付后（见 onPaid）。
            placing = true
            // 已授权付费的家人：订单建给该家人；否则建给本人。
            val target = if (checkoutFor != "self" && grantedFamily.any { it.id == checkoutFor }) SubjectSession.profileOf(checkoutFor) else null
            val orderSubject = target?.id ?: subjectId
            val orderDraft = draft.copy(lines = lines)
            val orderAddress = com.vellenex.app.data.model.ShipTo(
                addressId = address.id, label = address.label,
                receiver = address.receiver, phone = address.phone,
                region = address.region, detail = address.detail,
                proxyName = address.proxy?.name.orEmpty(),
                proxyPhone = address.proxy?.phone.orEmpty(),
                proxyRelation = address.proxy?.relation.orEmpty(),
            )
            // The payer is always the current subject, whoever the order is for.
            pendingOrder = JourneyStore.createOrder(
                subjectId = orderSubject, draft = orderDraft, payerSubjectId = subjectId,
                // 付费人：家人记其 id 与姓名，本人为空。
                recipientSubjectId = target?.id.orEmpty(), recipientName = target?.name.orEmpty(),
                shipTo = orderAddress,
            )
            placing = false
            // Moving to Paying relies on `pendingOrder` being set first; otherwise the Paying
            // branch drops straight back to Form.
            phase = Phase.Paying
        }
    }
    val onPaid = { order: JourneyOrder ->
        if (!creating) {
            creating = true
            // This scope is tied to the composition, so the payment coroutine is cancelled if the
            // screen leaves composition.
            scope.launch {
                // Payment goes through the server (ServerOrderMirror): the order is placed there and
                // activated only once paid. Success is set only after activation returns.
                val paid = ServerOrderMirror.pay(locator.api, order, bound)
                // A null result leaves the phase at Paying with the order kept, and resetting
                // `creating` lets the user retry.
                if (paid == null) {
                    creating = false
                    toast("订单已提交，待支付：支付渠道暂未开通，未扣款")
                    return@launch
                }
                if (draft.pathwayId.startsWith("cond-")) {
                    FsAnalytics.track("intake_pending_approval", mapOf("cond" to draft.pathwayId, "pathway_id" to draft.pathwayId))
                } else {
                    FsAnalytics.track("pathway_active", mapOf("pathway_id" to draft.pathwayId, "source" to "checkout_paid"))
                }
                // `activation` is set before `phase` so the Success branch finds it non-null.
                activation = paid
                creating = false
                phase = Phase.Success
            }
        }
    }

    // In Paying, back cancels the pending order and returns to Form, while exit cancels it and
    // leaves; in the other phases both go to the packages route.
    FsScaffold(topBar = {
        val phaseTitle = if (phase == Phase.Form) "确认订单" else "支付与生效"
        CheckoutStepHeader(3, 3, phaseTitle,
            onPrev = { if (phase == Phase.Paying) { pendingOrder?.let { JourneyStore.cancelOrder(it.id) }; pendingOrder = null; phase = Phase.Form } else onNavigateModule(R.packagesRoute()) },
            onExit = {
                if (phase == Phase.Paying) pendingOrder?.let { JourneyStore.cancelOrder(it.id) }
                onNavigateModule(R.packagesRoute())
            })
    }) {
        when (phase) {
            Phase.Form -> FormContent(
                draft.packageId, draft.packageName, draft.tagline, draft.pathwayName,
                draft.tierName, draft.reviewCadence,
                lines.filter { it.required || it.selected }, grouped, selectedBySeller, total,
                onboarded, checkoutFor, grantedFamily, grantedNames,
                address, candidates.size, { pickerOpen = true },
                SubjectSession.profileOf(subjectId)?.name ?: "本人",
                { checkoutFor = it },
                owned?.packageName,
                foundationId, fStatus, foundationCopy, bedFoundationBlocksDisease, rhinitisPackage,
                onSuccessPrimary, onSuccessSecondary, onNavigateModule,
                placing,
                { lineId, skuId -> selectedSkus = selectedSkus + (lineId to skuId) },
                onPay, onOpenOnboarding, changeNote, onOpenOnboarding,
            )
            Phase.Paying -> {
                // The local copy lets the null check smart-cast the delegated state.
                val order = pendingOrder
                if (order == null) {
                    // Falls back to Form when no pending order exists.
                    phase = Phase.Form
                } else {
                    // The cancel callback does the same as the header back action: cancel the
                    // order, clear it and return to Form.
                    PayPhaseContent(
                        order, creating, draft.packageName, selectedBySeller, total,
                        rhinitisPackage, foundationId, foundationCopy, fStatus, bedFoundationBlocksDisease,
                        insomnia, blueprintPendingApproval,
                        onSuccessPrimary, onSuccessSecondary, onNavigateModule,
                        onPaid,
                        { JourneyStore.cancelOrder(it.id); pendingOrder = null; phase = Phase.Form },
                    )
                }
            }
            Phase.Success -> {
                val act = activation
                if (act == null) {
                    // Falls back to Form when there is no activation result.
                    phase = Phase.Form
                } else {
                    SuccessPhaseContent(act, draft.packageName, onNavigateModule, onOpenMe, onOpenTasks)
                }
            }
        }
    }

    // A pick sets `pickedAddressId`, which feeds the address resolution above on the next
    // recomposition.
    if (pickerOpen) {
        AddressPickerSheet(
            shipCandidates = candidates,
            selectedId = address?.id,
            onSelect = { pickedAddressId = it; pickerOpen = false },
            onClose = { pickerOpen = false },
            onNavigateModule = onNavigateModule,
        )
    }
}

// 变更类型无法解析时不阻断购买。
private fun blocksPurchase(kindRaw: String) = runCatching {
    // `valueOf` throws for an unknown name; `runCatching` turns that into null, and `== true` maps
    // null to false.
    DataChangeReview.Kind.valueOf(kindRaw)
}.getOrNull()?.let(DataChangeReview::blocksPurchase) == true
