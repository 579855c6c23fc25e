/*
 * Builds the "me" tab as one scaffold that stacks, in order: the health-space card, the assistant
 * card, a cart hint, a shortcut grid, pending items, orders and entitlements, membership, family,
 * admin tools, care evidence, addresses, more services, about and settings, collaboration, the
 * timeline and a professional view. Its data comes from three places. Store flows (family, shop,
 * consent, address book, sharing manager) are collected as state. Per-subject repository lookups
 * are keyed on work.subjectId through produceState and LaunchedEffect. Navigation and actions are
 * callbacks from the caller. The effective subject work is resolved first, so every per-subject
 * fetch restarts when it changes, and section visibility follows health access, sharing state and
 * role.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.EntitlementDto
import com.vellenex.app.api.ErasureRequestDto
import com.vellenex.app.api.OrderDto
import com.vellenex.app.api.RefundRequestDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectProfile
import com.vellenex.app.core.subject.SubjectRelation
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.model.Entitlement
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.privacy.ConsentStore
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.theory.SteadyFramework
import com.vellenex.app.ui.applyPersonalizedToggle
import kotlinx.coroutines.launch

/**
 * Most action callbacks default to no-ops, so a caller only wires the ones it needs. role is
 * compared as a plain string, and subjects is the list of subjects the user may access.
 */
@Composable
fun MeScreen(
    pad: PaddingValues,
    profile: SubjectProfile,
    role: String,
    subjects: List<SubjectProfile>,
    onSubject: (String) -> Unit,
    onSubjectsChanged: () -> Unit = {},
    onNavigate: (String) -> Unit,
    locator: ServiceLocator,
    onBoardAction: () -> Unit = {},
    onOrderAction: (String) -> Unit = {},
    onOpenServices: () -> Unit = {},
    onOpenRenewal: () -> Unit = {},
    onCareEvidence: () -> Unit = {},
    onOverviewAction: () -> Unit = {},
    onAboutTerms: () -> Unit = {},
    onAboutPrivacy: () -> Unit = {},
    onAboutVersion: () -> Unit = {},
    onAboutLicense: () -> Unit = {},
    onPendingAction: () -> Unit = {},
    onServiceAction: () -> Unit = {},
    onCollabAction: () -> Unit = {},
    onAddressAction: () -> Unit = {},
    onReportAction: () -> Unit = {},
    onDeviceAction: () -> Unit = {},
    onSearchAction: () -> Unit = {},
    onProfessionalAction: () -> Unit = {},
) {
    // Coroutines launched here (order reload, consent toggle) belong to this composition and are
    // cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current

    // 是否有其他主体向本人共享
    val sharedWithMe = subjects.isNotEmpty()
    // 活跃主体已不在可访问集合时退回 Self（Self 恒在集合内）
    val activeIsAccessible = profile.relation == SubjectRelation.Self || subjects.any { it.subjectId == profile.subjectId }
    // Example: profile is a family member with id m2 but subjects lacks m2, so work becomes
    // SubjectProfile.Self and all repository fetches below use Self's id. The health-space card
    // and the professional-view relation check still receive profile.
    val work = if (activeIsAccessible) profile else SubjectProfile.Self
    // Exact, case-sensitive match; any other value hides the platform management section.
    val isAdmin = role == "admin"
    // 集团服务入口暂不开放
    val showGroupServices = false
    // journeyState, hero and subjectId come from the shared family store. Evidence counts, the
    // consent lookup and the timeline use this subjectId, while repository fetches use
    // work.subjectId, so the two can differ for a moment.
    val journeyState by remember { FamilyStateStore.journeyState }.collectAsState()
    val hero by remember { FamilyStateStore.heroState }.collectAsState()
    val subjectId by FamilyStateStore.subjectId.collectAsState()
    val fsState by FsStore.state.collectAsState()
    // Kept without a key, so the same consent manager instance is used for the whole life of this
    // composition.
    val sharing = remember { locator.consentManager }
    val hasHealthAccess = sharing.hasHealthAccess.collectAsState().value
    // This revision counter is used only as a remember key, so that visibleShares is recomputed
    // whenever sharing settings change.
    val sharingRevision by sharing.revision.collectAsState()
    // 家庭可见集合：同步开关 + 权限；无可访问主体时为空集
    val visibleShares = remember(sharingRevision, activeIsAccessible, subjectId) {
        // Recomputed whenever any of the three keys changes. When the active subject is not
        // accessible, the family set is empty even if shares exist.
        if (activeIsAccessible) sharing.visibleShares(subjectId) else emptySet()
    }
    // The Unit key makes this run once per entry into composition. loadSubjects starts only after
    // load returns, because both run in one coroutine.
    LaunchedEffect(Unit) { FamilyStateStore.load(); FamilyStateStore.loadSubjects() }
    // 缓存的主体 id 已不在可访问集合 → 切到集合首项
    LaunchedEffect(subjects) {
        // Example: the accessible ids are [a, b] and the cached id is c, so the store switches to
        // a. With an empty list nothing happens and the cached id stays.
        if (subjects.isNotEmpty() && subjects.none { it.subjectId == FamilyStateStore.subjectId.value }) {
            FamilyStateStore.switchSubject(subjects.first().subjectId)
        }
    }
    // These lists survive recomposition and are mutated in place, so any composable that reads
    // them recomposes when refresh replaces their contents.
    val orderList = remember { mutableStateListOf<OrderDto>() }
    val refundList = remember { mutableStateListOf<ReturnDto>() }
    val returnList = remember { mutableStateListOf<OrderDto>() }
    // The three calls run one after another. Each failure becomes null through runCatching, so an
    // error in one does not skip the others.
    val refresh: suspend () -> Unit = refresh@{
        val o = runCatching { locator.dataRepository.orders(work.subjectId) }.getOrNull()
        val r = runCatching { locator.dataRepository.refundsSnapshot(work.subjectId) }.getOrNull()
        val ret = runCatching { locator.dataRepository.returnsSnapshot(work.subjectId) }.getOrNull()
        // 单个列表拉取失败不清空已载入的数据，只更新拿到结果的列表
        o?.let { orderList.clear(); orderList.addAll(it) }
        r?.let { refundList.clear(); refundList.addAll(it) }
        ret?.let { returnList.clear(); returnList.addAll(it) }
    }
    // Switching subject cancels a running refresh and starts a new one. The lists keep the
    // previous subject's rows until new results replace them.
    LaunchedEffect(work.subjectId) { refresh() }
    // Fire-and-forget reload on the screen scope; it is handed to the order section.
    val onReloadOrders: () -> Unit = { scope.launch { refresh() } }
    // orderId → 订单
    val ordersById by remember { derivedStateOf { orderList.associateBy { it.orderId } } }
    val autoRenew by produceState(false, work.subjectId) {
        // Only a successful true gives true; null, false or an exception all give false.
        value = runCatching { locator.dataRepository.autoRenewalStatus(work.subjectId) }.getOrNull() == true
    }
    val refundRequests by produceState(emptyList<RefundRequestDto>(), work.subjectId) {
        // A failed fetch sets the list to empty rather than keeping the previous subject's
        // requests.
        value = runCatching { locator.dataRepository.refundRequests(work.subjectId) }.getOrNull().orEmpty()
    }
    // 健康数据授权后拉最新删除申请
    val erasureRequest = produceState<ErasureRequestDto?>(null, hasHealthAccess) {
        // Runs only while health access is granted, and runs again each time the access flag
        // changes.
        if (hasHealthAccess) value = locator.dataRepository.supportErasureLatest()
    }.value
    val erasureSheetOpen = remember { mutableStateOf(false) }
    val refundSheetOpen = remember { mutableStateOf(false) }
    val refundTarget = remember { mutableStateOf<OrderDto?>(null) }

    // Filled by the entitlement section's trailing callback when the user picks an entitlement.
    var selectedEntitlement by remember { mutableStateOf<Entitlement?>(null) }

    val consents by ConsentStore.items.collectAsState()
    val toast = LocalFsToast.current

    // Local member list, loaded once. It is the fallback for both familyMembers and the archive
    // count.
    val family = remember { loadFamilyMembers() }

    val medicalList by produceState(emptyList<MedicalOpinionDto>(), work.subjectId) {
        value = runCatching { locator.dataRepository.medicalList(work.subjectId) }.getOrNull().orEmpty()
    }
    val devices by produceState(emptyList<DeviceRecord>(), work.subjectId) {
        value = runCatching { locator.dataRepository.device(work.subjectId) }.getOrNull().orEmpty()
    }
    // 拉取失败时保留已有值
    val formList by produceState(emptyList<OrderDto>(), work.subjectId) {
        val backendForms = runCatching { locator.dataRepository.fulfillmentForms(work.subjectId) }.getOrNull()
        if (backendForms != null) value = backendForms
    }
    val entitlements by produceState(emptyList<EntitlementDto>(), work.subjectId) {
        value = runCatching { locator.dataRepository.entitlements(work.subjectId) }.getOrNull().orEmpty()
    }
    // Mapped again on each recomposition. rememberUpdatedState keeps one State object that always
    // holds the latest list for the family section.
    val subscriptions = entitlements.map { it.toSubscription() }
    val tippers by rememberUpdatedState(subscriptions)
    // Uses repository members when the call succeeds and returns a non-empty list; otherwise,
    // including on an exception, it uses the local family list.
    val familyMembers = runCatching { locator.dataRepository.loadMembers() }.getOrNull()?.takeIf { it.isNotEmpty() } ?: family

    // 服务档案数 = 本人 + 家人数
    val memberTotal = runCatching { locator.dataRepository.loadMembers().size }.getOrNull() ?: 0
    // Example: 3 members gives 1 + 3 = 4. With 0 members (failure or empty), 1 is not above 1, so
    // family.size is used, raised to at least 1.
    val subjectCount = (1 + memberTotal).takeIf { it > 1 } ?: family.size.coerceAtLeast(1)
    val subjectCountLabel = subjectCount.toString()
    // A failed call counts as 0 shares; the same holds for the inbound count below.
    val sentShareCount = runCatching { locator.dataRepository.carewaveSharesSent() }.getOrNull()?.size ?: 0
    val inboundShareCount = runCatching { locator.dataRepository.carewaveSharesInbound() }.getOrNull()?.size ?: 0
    // customName is passed to the order section as the member id.
    val myMemberId = profile.customName
    // Uses the hero preset's title when it exists; otherwise it matches the sample spec against
    // hero, which may be null.
    val stageTitle = hero?.preset?.title ?: SteadyFramework.matchThyroid(SteadyFramework.sampleSpec(), hero).title
    val stageBlock = hero?.stageBlock
    val instance = hero?.instance

    // Navigation shortcuts that are rebuilt on each recomposition and passed into sections as
    // plain lambdas.
    val serve = { onNavigate("app/human/space") }
    val onOpenErasureSheet = { erasureSheetOpen.value = true }
    val onOpenRefundSheet = { refundTarget.value = null; refundSheetOpen.value = true }
    val onOpenErasurePage = { onNavigate("app/me/erasure") }

    // Sections are emitted in the order below, so moving a call moves its card on screen.
    FsDemoScaffold(pad = pad, title = "我的", subtitle = "据此为主体设服务，不排序谁更重要") {
        // 健康空间：单卡，头像内联切换家庭成员
        val hasSubjectAccess = sharedWithMe || visibleShares.isNotEmpty()
        // 无健康数据授权时显示「—」
        val recordsLabel = if (hasHealthAccess) medicalList.size.toString() else "—"
        // 「N成员授权」= 发出与收到的共享数之和；无共享访问时显示「—」
        val sharedLabel = if (!sharedWithMe && visibleShares.isEmpty()) "—" else (sentShareCount + inboundShareCount).toString()
        // 证据总数 = 当前主体的已知状态证据 + 任务执行记录
        val evCnt = if (hasHealthAccess) {
            (journeyState.evidence.count { it.subjectId == subjectId && it.status != EvidenceStatus.Unknown } +
                journeyState.executions.count { it.subjectId == subjectId }).toString()
        } else "—"
        // True only when a granted consent exists for this exact scope string and the current
        // store subject.
        val hasApplyConsent = consents.any { it.subjectId == subjectId && it.scope == "个性化推荐" && it.granted }
        // The toggle passes the current consent flag, so applyPersonalizedToggle knows which way
        // to flip it.
        MeHealthSpaceSection(
            profile = profile,
            hasHealthAccess = hasHealthAccess,
            sharedWithMe = hasSubjectAccess,
            evRows = recordsLabel,
            sharedWithLabel = sharedLabel,
            histText = evCnt,
            subjectCount = subjectCountLabel,
            onOpenProfile = onBoardAction,
            onSwitchSubject = onSubjectsChanged,
            onOpenTonight = serve,
            onOpenAssistant = onBoardAction,
            applyConsentEnabled = hasApplyConsent,
            onToggleApplyConsent = { scope.launch { applyPersonalizedToggle(locator, hasApplyConsent, subjectId, toast) } },
            onOpenHistory = onNavigate
        )
        // AI 顾问：整卡可点跳 AI 陪伴页
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.brand).clickable { onNavigate("app/assistant") }.padding(FsTheme.space.lg, FsTheme.space.md),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
        ) {
            // The null content description leaves the icon decorative; the text beside it carries
            // the meaning.
            Icon(Icons.Default.Star, null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.onBrandText)
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                Text("AI 顾问 · 数据匹配", color = FsTheme.colors.onBrandText, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                Text("已读取你的稳态档案与授权范围；推荐可解释、可关闭", color = FsTheme.colors.onBrandText.copy(alpha = 0.65f), style = FsTheme.type.captionXs)
            }
            Text("›", color = FsTheme.colors.onBrandText.copy(alpha = 0.7f), style = FsTheme.type.bodySm)
        }
        // 购物袋有件时显示待结算提示
        val cartCount = fsState.cart.sumOf { it.qty }
        if (cartCount > 0) {
            FsSectionCard(onClick = { onNavigate("app/cart") }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.ShoppingCart, null, modifier = Modifier.size(15.dp), tint = FsTheme.colors.brand)
                    Text("购物袋里有 $cartCount 件待结算", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.bodySm, modifier = Modifier.weight(1f).padding(start = 10.dp))
                    Text("›", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.bodySm)
                }
            }
        }
        // 快捷入口
        FsGroupLabel(label = "前往")
        // A local type for the shortcut tiles; its route goes straight to onNavigate.
        data class Go(val title: String, val sub: String, val route: String, val icon: ImageVector)
        val lanes = listOf(
            Go("了解康宁舍", "通识 · 稳态 · 病种", "app/chronic/guide", Icons.Default.Home),
            Go("商城", "今日匹配 · 逛购 · 跨境", "app/mall", Icons.Default.ShoppingCart),
            Go("数据", "概览 · 指标 · 设备", "app/data", Icons.Default.List),
            Go("方案", "我的方案 · 选购套餐 · 医疗服务", "app/chronic", Icons.Default.Favorite)
        )
        // 两列快捷宫格
        lanes.chunked(2).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each tile uses weight(1f), so two tiles split a row evenly, and a single tile in
                // an odd last row would fill the whole width.
                row.forEach { g ->
                    Column(
                        modifier = Modifier.weight(1f).clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.card).border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)).clickable { onNavigate(g.route) }.padding(vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(g.icon, null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
                        Text(g.title, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), modifier = Modifier.padding(top = 6.dp))
                        Text(g.sub, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 2.dp))
                    }
                }
            }
        }
        // 待处理（消息 · 医疗事项）
        FsGroupLabel(label = "待处理", sub = "消息 · 医疗事项")
        FsSectionCard {
            // Pending items get the subject count and the fulfillment forms, which keep their last
            // good value after a failed fetch.
            pendingSection(onPendingAction, subjectCount, onNavigate, formList)
        }
        // 订单与权益：无共享访问时只给授权提示
        if (!sharedWithMe && visibleShares.isEmpty()) {
            // Shown when nobody shares with the user and the family set is empty; the two order
            // sections are then not composed at all.
            FsGroupLabel(label = "订单与权益", sub = "家庭成员访问需单独授权")
            FsSectionCard {
                FsListRow(
                    title = "订单与权益尚未授权",
                    sub = "可在家庭成员与授权中查看访问范围。",
                    onClick = onBoardAction, showChevron = true
                )
            }
        } else {
            // The arguments are positional, so their order must match the parameter order of
            // MeOrderSection. The trailing lambda opens the full order list.
            MeOrderSection(
                orderList, refundList, returnList,
                journeyState, subjectId, profile.name, devices, ordersById, autoRenew, refundRequests,
                onOrderAction, scope, locator.api, myMemberId, onReloadOrders, onOpenServices
            ) { onNavigate("app/orders") }
            // The trailing lambda stores the chosen entitlement in selectedEntitlement.
            MeEntitlementSection(
                subscriptions, journeyState, subjectId, entitlements, devices,
                onOrderAction, onOpenServices, onOpenRenewal
            ) { selectedEntitlement = it }
        }
        // 年度会员
        FsGroupLabel(
            label = "年度会员",
            sub = "用品套餐 · 按月季配送"
        )
        // Both rows only navigate; membership data itself is not loaded on this screen.
        FsSectionCard {
            FsListRow(
                title = "会员中心",
                sub = "我的年度合同 · 交付签收 · 续费与退款",
                onClick = { onNavigate("app/member/center") },
                showChevron = true
            )
            // The prices are fixed text in the subtitle and are not read from any data source.
            FsListRow(
                title = "了解三档年费",
                sub = "普惠 1万 / 标准 3万 / 高阶 10万 · 签收计履约",
                onClick = { onNavigate("app/member/join") },
                showChevron = true
            )
        }
        // 家庭
        MeFamilySection(
            subjectId = subjectId,
            journeyState = journeyState,
            familyMembers = familyMembers,
            tippers = tippers,
            onAction = onBoardAction
        )
        // 平台管理（仅 admin 可见）
        if (isAdmin) {
            // Composed only when role is exactly "admin".
            FsGroupLabel(label = "平台管理", sub = "超级管理员 · 130****0000")
            FsSectionCard {
                Column {
                    FsListRow(
                        title = "平台管理台",
                        sub = "三轨开关 · AI 能力 · 事件重放 · 看板 · 禁语 · 安全记录",
                        icon = meScreenAdminIcon(),
                        onClick = onServiceAction, showChevron = true
                    )
                }
            }
        }
        // 关怀双向互动证据：仅有健康数据授权时展示
        if (hasHealthAccess) {
            // Composed only while health access is granted; otherwise no card is shown.
            MeCareEvidenceSection(onCareEvidence, onNavigate)
        }

        // 集团服务
        if (showGroupServices) {
            FsGroupLabel(label = "集团服务", sub = "集团权益 · 席位与汇总")
            FsSectionCard {
                Column {
                    FsListRow(
                        title = "集团权益与席位",
                        sub = "集团权益 · 汇总边界 · 席位",
                        icon = meScreenGroupIcon(),
                        onClick = onCollabAction, showChevron = true
                    )
                }
            }
        }

        // 收货地址：多地址 · 代收人 · 家人授权
        val addresses by AddressBookStore.state.collectAsState()
        // The default address is looked up for work.subjectId on each recomposition; collecting
        // addresses above triggers that recomposition when the book changes.
        val def = AddressBookStore.defaultAddressFor(work.subjectId)
        FsGroupLabel(
            label = "收货地址",
            sub = "多地址 · 代收人 · 家人授权"
        )
        FsSectionCard {
            // The section receives both the default address and the full list.
            addressSection(def, onAddressAction, addresses)
        }

        // 更多服务
        FsSectionCard {
            Column {
                val svcMoreIco = meScreenMoreIcon()
                // Only the first row navigates by itself; the other four delegate to the caller's
                // callbacks.
                FsListRow("更多服务", "设备管理 · 医药 · 病历 · 诊所 · 合规凭证", icon = svcMoreIco, onClick = { onNavigate("app/more") }, showChevron = true)
                FsListRow("服务预约", "选择已购服务的预约时间与机构", onClick = onReportAction, showChevron = true)
                FsListRow("服务进程", "查看预约与就诊的履约进展", onClick = onDeviceAction, showChevron = true)
                FsListRow("检查报告", "查看院外报告与检查记录", onClick = onSearchAction, showChevron = true)
                FsListRow("设备设置", "设备连接与能力设置", onClick = onProfessionalAction, showChevron = true)
            }
        }
        // The about rows only forward their callbacks.
        MeAboutSection(onOverviewAction, onAboutTerms, onAboutPrivacy, onAboutVersion, onAboutLicense)
        // Settings gets the latest erasure request and the three openers, so sheet state stays
        // owned by this screen.
        MeSettingsSection(profile, subjectId, erasureRequest, ctx, scope, locator, onOrderAction, onOpenErasureSheet, onOpenRefundSheet, onOpenErasurePage)

        FsGroupLabel(label = "我的服务与智能协同", sub = "总控 · 医养服务")
        FsSectionCard {
            // The collaboration section receives the same subject count and forms as the pending
            // section.
            collabSection(onNavigate, subjectCount, formList)
        }

        // 健康时间线
        MeHealthTimelineSection(journeyState = journeyState, subjectIdState = subjectId, hasHealthAccess = hasHealthAccess, sharedWithMe = sharedWithMe, sharedSubjects = visibleShares, onNavigate = onNavigate)

        // 专业视图：有授权 ⇒ 稳态总览；非本人且无授权 ⇒ 授权提示；本人无授权 ⇒ 不展示
        if (hasHealthAccess) {
            // With health access the stage overview is shown using the hero-derived title, block
            // and instance.
            FsGroupLabel(label = "专业视图", sub = "可选 · 稳态总览")
            FsSectionCard { professionalSection(stageTitle, stageBlock, instance, onOverviewAction) }
        } else if (profile.relation != SubjectRelation.Self) {
            // Reached only without access and for a subject other than Self; Self without access
            // shows neither branch.
            FsGroupLabel(label = "专业视图", sub = "需获得健康资料授权")
            FsSectionCard { FsListRow(title = "健康评估与方案阶段未开放", sub = "此主体尚未授权完整健康资料；可在家庭成员与授权中查看访问范围。", onClick = onBoardAction, showChevron = true) }
        }

        // Fixed footer disclaimers that are shown whatever the access state.
        Text("康宁舍不承诺疗效。AI 只做解释、适配与提醒，诊断与处方由持证医师完成。", color = FsTheme.colors.inkA(0.45f), textAlign = TextAlign.Center, style = FsTheme.type.captionXs, modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.xs))
        // Second footer line about device-derived metrics; it is fixed text and is not tied to the
        // devices list.
        Text("设备相关指标可能为「按设备推算」，仅供趋势参考 · 不构成诊断或疗效承诺", color = FsTheme.colors.inkA(0.45f), textAlign = TextAlign.Center, style = FsTheme.type.captionXs, modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.xs))
    }
}
