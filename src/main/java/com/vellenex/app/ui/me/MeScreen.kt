/*
 * Builds the account tab by reading many shared stores for the current subject and passing derived
 * lists, counts and access flags down to section composables. The stores are collected as Compose
 * state, so a change in any of them recomposes the screen. Sub-orders are split into drug-rail and
 * mall lists with one predicate, and both lists feed the header counts and the order section. A
 * LaunchedEffect keyed on the subject id re-runs five server refreshes, and the scaffold's retry
 * action repeats the same five calls. The three small ColumnScope helpers at the end render single
 * section cards from counts and State objects that the screen passes in.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBox
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Medication
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.demo.DemoState
import com.vellenex.app.core.demo.FsMockState
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectRelation
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsDemoScaffold
import com.vellenex.app.core.ui.FsEmpty
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.admin.PlatformAdminGate
import com.vellenex.app.data.booking.ServerEntitlementStore
import com.vellenex.app.data.family.FamilyGrantStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.RefundRequestStore
import com.vellenex.app.data.journey.ServerOrderStore
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.model.Entitlement
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.privacy.ConsentStore
import com.vellenex.app.data.privacy.PrivacyRightsStore
import com.vellenex.app.data.support.MessageBadgeStore
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.theory.SteadyFramework
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import com.vellenex.app.ui.clinical.collectClinicalPending
import com.vellenex.app.ui.commerce.CommerceHeader
import com.vellenex.app.ui.steady.SteadyChainFactory
import com.vellenex.app.ui.steady.methodProgressOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 「我的」Tab：账户、订单、权益、家人与设置。
 */
@Composable
fun MeScreen(
    onOpenFamily: () -> Unit,
    onOpenAddresses: () -> Unit,
    onOpenSupport: () -> Unit,
    onOpenService: () -> Unit,
    onOpenBooking: () -> Unit,
    onOpenJourneyLive: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenAbout: () -> Unit = {},
    onOpenProfessional: () -> Unit,
    onOpenWhy: () -> Unit,
    onOpenOverview: () -> Unit = {},
    onOpenDataCenter: () -> Unit = {},
    onOpenDisclosure: () -> Unit,
    onOpenBrand: () -> Unit,
    onOpenMessages: () -> Unit,
    onOpenPackages: () -> Unit,
    onOpenGroup: () -> Unit,
    showGroupServices: Boolean = true,
    onOpenCareEvidence: () -> Unit = {},
    onOpenGroupServices: () -> Unit = {},
    onOpenAddressBook: () -> Unit = {},
    onOpenRecords: () -> Unit = {},
    onOpenPlatformAdmin: () -> Unit = {},
    onNavigate: (String) -> Unit = {},
    onLogout: () -> Unit,
) {
    val toast = LocalFsToast.current
    val subjectId by SubjectSession.currentId.collectAsState()
    // Falls back to the first known profile when the current id has no profile; first() throws if
    // the profile list is empty.
    val profile = SubjectSession.profileOf(subjectId) ?: SubjectSession.profiles.first()
    val journey by JourneyStore.state.collectAsState()
    // Only the first journey case for this subject is used, so later cases for the same subject
    // never affect the goal text.
    val jc = journey.cases.firstOrNull { it.subjectId == subjectId }
    val entitlements = journey.entitlements.filter { it.subjectId == subjectId }
    val serverEntitlements by ServerEntitlementStore.items.collectAsState()
    // Ids of orders this subject paid for. They widen both the sub-order filter below and the
    // order count, so orders paid on behalf of family members are included.
    val myOrderIds = journey.orders.filter { it.payerSubjectId == subjectId }.map { it.id }.toSet()
    // 子订单归属作答主体；同一付款订单下的子订单也算
    val mySubOrders = journey.subOrders.filter { it.subjectId == subjectId || it.orderId in myOrderIds }

    // 药品轨：kind 含 clinical，或卖家 / 标题带药房、处方类字样
    fun isDrugRailOrder(order: SubOrder): Boolean {
        // A null kind becomes an empty list; otherwise the value is split on commas, trimmed and
        // stripped of blanks. For example, "mall, clinical" gives [mall, clinical], which matches
        // the clinical check.
        val kinds = (order.kind ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        // The kind tag decides before any text matching, so a clinical order goes to the drug rail
        // whatever its seller or title says.
        if (kinds.any { it == "clinical" }) return true
        val seller = order.seller
        return seller.contains("药房") || seller.contains("药品服务") || seller.contains("医疗机构") ||
            order.title.contains("处方") || order.title.contains("药费") || order.title.contains("饮片")
    }

    // The two filters use the same predicate, so each sub-order lands in exactly one of mallOrders
    // or drugOrders.
    val mallOrders = mySubOrders.filter { !isDrugRailOrder(it) }
    val drugOrders = mySubOrders.filter { isDrugRailOrder(it) }
    val serverOrders by ServerOrderStore.byExternalId.collectAsState()
    val serverReachable by ServerOrderStore.reachable.collectAsState()
    val refunds by RefundRequestStore.items.collectAsState()
    // A null or blank goal shows the placeholder. The same string is passed to the chain factory
    // and shown in the overview row.
    val goal = jc?.goal?.takeIf { !it.isBlank() } ?: "尚未选择目标"

    val locator = LocalLocator.current
    val metrics by locator.liveMetrics.byMetric.collectAsState()
    val devices by locator.domain.devices.collectAsState()
    // 最近同步：优先取设备同步时间，没有时取最新的测量样本
    val lastSyncMillis = devices.mapNotNull { it.lastSyncAt?.toEpochMilli() }.maxOrNull()
        ?: metrics.values.flatten().maxOfOrNull { it.observedAtMillis }
    // Formats in the device's default time zone as month-day hour:minute. A dash is shown when
    // there is neither a device sync time nor any metric sample.
    val lastSync = lastSyncMillis?.let { SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(it)) } ?: "—"

    val evidence = journey.evidence.filter { it.subjectId == subjectId }
    val snapshot = TheorySnapshotFactory.build(subjectId, journey, metrics, evidence)
    // view stays null when the snapshot has no steady data. Every later read of stages or gate
    // uses safe calls and falls back to placeholders.
    val view = snapshot.steady?.let {
        SteadyFramework.build(it, snapshot.steadyCombined, snapshot.steadyStage, snapshot.goal, snapshot.steadyDeltas)
    }
    val availableDomains = snapshot.domains.count { it.availableCount > 0 }
    // Only package instances whose status string is exactly "active" count, so tasks from paused
    // or finished packages are left out of today's list.
    val activeInstanceIds = journey.instances
        .filter { it.subjectId == subjectId && it.status == "active" }
        .map { it.id }
        .toSet()
    // A task must be scheduled for todayIso() and belong to an active instance of this subject.
    // For example, three tasks for today, two of them required and one of those done, give
    // requiredDone 1 and requiredTotal 2.
    val todayTasks = journey.tasks.filter { it.scheduledDate == todayIso() && it.packageInstanceId in activeInstanceIds }
    val requiredDone = todayTasks.count { it.required && it.status == TaskStatus.Done }
    val requiredTotal = todayTasks.count { it.required }
    // The first stage marked "current" supplies the stage title. A null stage makes the overview
    // row show a placeholder and hide its chip.
    val currentStage = view?.stages?.firstOrNull { it.status == "current" }
    val methodProgress = methodProgressOf(todayTasks)
    val chain = SteadyChainFactory.build(
        journey, subjectId, goal, currentStage?.userTitle, requiredDone, requiredTotal, view?.gate?.label, todayTasks,
    )
    // Prefers a bound device and otherwise takes any device, so an unbound device still gets a
    // name and sync line. The "not bound" text appears only when the list is empty.
    val primaryDevice = devices.firstOrNull { it.state == BindState.BOUND } ?: devices.firstOrNull()
    val deviceLine = if (primaryDevice != null) {
        primaryDevice.name + " · " + lastSync
    } else "未绑定设备"

    val panelOpen by DemoState.panelOpen.collectAsState()
    val demoState by DemoState.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Has no key, so it is read once while this composable stays in the composition and is not
    // re-read when the subject changes.
    val accountPhone = remember { ProductionApi.accountPhone(context) }
    // Also unkeyed: the admin check runs once per composition and decides whether the
    // platform-admin card appears.
    val isOrgAdmin = remember { PlatformAdminGate.isOrgAdmin(context) }
    val privacyRequests by PrivacyRightsStore.requests.collectAsState()
    val pendingErasure = PrivacyRightsStore.pending(privacyRequests)
    // Keyed on subjectId, so switching subject cancels any earlier run and refreshes privacy
    // requests, server orders, refunds, server entitlements and consents for the new subject.
    LaunchedEffect(subjectId) {
        PrivacyRightsStore.refresh(locator.api, subjectId, scope)
        ServerOrderStore.refresh(locator.api, subjectId, scope)
        RefundRequestStore.refresh(locator.api, subjectId, scope)
        ServerEntitlementStore.refresh(locator.api, subjectId, scope)
        ConsentStore.refresh(locator.api, subjectId, scope)
    }
    // Wrapped in remember, so the pending order focus is consumed once on first composition and
    // then passed unchanged to the order section.
    val focusOrderId = remember { MeOrderFocus.consume() }
    // Holds the entitlement whose disclosure archive is open. The entitlement section sets it and
    // the sheet's dismiss callback clears it.
    var archiveEntitlement by remember { mutableStateOf<Entitlement?>(null) }
    val familyGrants by FamilyGrantStore.state.collectAsState()
    val otherProfiles = SubjectSession.profiles.filter { it.id != subjectId }
    // Kept as a State object rather than delegated, so the unread count is read inside the child
    // rows that show it.
    val unreadState = MessageBadgeStore.count.collectAsState()
    val encounters by MedicalStore.encounters.collectAsState()
    val prescriptions by MedicalStore.prescriptions.collectAsState()
    // Only this subject's encounters and prescriptions are passed in, and only the size of the
    // pending list is kept. Zero hides the pending row in ServicesSection.
    val clinicalPendingCount = collectClinicalPending(
        encounters.filter { it.patientId == subjectId },
        prescriptions.filter { it.patientId == subjectId },
    ).size
    // 健康空间与时间轴：本人全部可见，家属按逐项授权（健康数据 / 交易进度）
    val healthAccess = SubjectSession.healthAccessFor(subjectId).allowed
    // Unlike healthAccess, this value is used directly as a flag. It decides whether the health
    // space shows orders and whether the order count is masked.
    val transactionAccess = SubjectSession.transactionAccessFor(subjectId)
    val focusedIds by DiseaseFocusStore.ids.collectAsState()
    val consents by ConsentStore.items.collectAsState()
    // Personalisation is on only if a consent for this subject with that exact scope label is
    // granted. With no matching consent the flag is false.
    val personalizedOn = consents.any { it.subjectId == subjectId && it.scope == "个性化推荐" && it.granted }
    // Counts orders where this subject is the subject or the payer, so an order matching both is
    // counted once.
    val orderCount = journey.orders.count { it.subjectId == subjectId || it.id in myOrderIds }
    // 测试事件 = 当前主体的已知状态证据 + 行动记录
    val eventCount = evidence.count { it.status != EvidenceStatus.Unknown } +
        journey.executions.count { it.subjectId == subjectId }

    // The scaffold shows the empty placeholder instead of the content only when the demo state is
    // Empty; any other state passes null.
    FsDemoScaffold(
        header = {
            Column(modifier = Modifier.fillMaxWidth()) {
                CommerceHeader(onOpenCart = { onNavigate("app/cart") })
                Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
                    Text("我的 · 账户".uppercase(Locale.ROOT), color = FsTheme.colors.inkFaint, style = FsTheme.type.eyebrow)
                    Text(
                        "我的",
                        modifier = Modifier.padding(top = 6.dp),
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.SemiBold),
                    )
                    Text("服务 · 订单 · 照护资料 · 家人与设置", modifier = Modifier.padding(top = 8.dp), color = FsTheme.colors.inkFaint, style = FsTheme.type.captionXs)
                    // 只列出数量大于 0 的分类
                    val counts = listOf(
                        "权益 " + entitlements.size to entitlements.size,
                        "商城 " + mallOrders.size to mallOrders.size,
                        "药品 " + drugOrders.size to drugOrders.size,
                    ).filter { it.second > 0 }
                    // Categories with a zero count are filtered out first. For example, 2
                    // entitlements, 0 mall and 1 drug order show "权益 2 · 药品 1", and all zeros hide
                    // the line.
                    if (counts.isNotEmpty()) {
                        Text(
                            counts.joinToString(" · ") { it.first },
                            modifier = Modifier.padding(top = 8.dp),
                            color = FsTheme.colors.brand,
                            style = FsTheme.type.captionXs,
                        )
                    }
                }
            }
        },
        onRetry = {
            PrivacyRightsStore.refresh(locator.api, subjectId, scope)
            ServerOrderStore.refresh(locator.api, subjectId, scope)
            RefundRequestStore.refresh(locator.api, subjectId, scope)
            ServerEntitlementStore.refresh(locator.api, subjectId, scope)
            ConsentStore.refresh(locator.api, subjectId, scope)
            toast("正在重新拉取订单与权益…")
        },
        empty = if (demoState == FsMockState.Empty) FsEmpty("暂无权益与订单", "购买套餐或复诊服务后，对应权益与子订单在此展示") else null,
    ) {
        // Counts the subject may not see are replaced by a dash: the order count needs transaction
        // access and the event count needs health access. The focus count is always shown.
        MeHealthSpaceSection(
            subject = profile,
            isOwner = profile.relation == SubjectRelation.Self,
            showOrders = transactionAccess,
            focusSummary = focusedIds.size.toString(),
            orderSummary = if (transactionAccess) orderCount.toString() else "—",
            eventSummary = if (healthAccess) eventCount.toString() else "—",
            deviceLabel = deviceLine,
            onSwitchSubject = onOpenFamily,
            onOpenHealth = onOpenRecords,
            onOpenDevices = { onNavigate("app/devices") },
            onOpenFamily = onOpenFamily,
            isAuthorized = personalizedOn,
            onOpenPrivacy = onOpenPrivacy,
            onNavigate = onNavigate,
        )
        MeServiceHubSection(onOpenService, onNavigate)

        FsGroupLabel("待处理", "消息 · 医疗事项")
        FsSectionCard {
            ServicesSection(clinicalPendingCount, unreadState, onOpenMessages, onNavigate)
        }

        FsGroupLabel("专业视图", "可选 · 稳态总览")
        FsSectionCard {
            Column {
                // The subtitle joins the goal with the current stage title, or a placeholder when
                // no stage is current.
                FsListRow(
                    "今日健康总览",
                    goal + " · " + (currentStage?.userTitle ?: "阶段待生成"),
                    { Icon(Icons.Outlined.FavoriteBorder, contentDescription = null) },
                    trailing = {
                        if (currentStage != null) {
                            // The in-progress chip appears only while a current stage exists.
                            FsChip("进行中", FsTone.Jade, compact = true)
                        }
                    },
                    showChevron = true,
                    onClick = onOpenOverview,
                )
                FsListRow(
                    "数据中心",
                    "晨间状态 · 指标趋势 · 设备采集",
                    { Icon(Icons.Outlined.Info, contentDescription = null) },
                    showChevron = true,
                    onClick = onOpenDataCenter,
                )
            }
        }

        MeAccountSection(profile, accountPhone)
        // Receives both the combined and the split sub-order lists with server order state and
        // refunds. The trailing lambda opens the full order list.
        MeOrderSection(
            mySubOrders, mallOrders, drugOrders, journey, subjectId, profile.name, devices, serverOrders,
            serverReachable, refunds, toast, scope, locator.api, focusOrderId, onOpenSupport, onOpenPackages,
        ) { onNavigate("app/orders") }
        // Choosing an entitlement's archive stores it in archiveEntitlement, which opens the sheet
        // at the bottom of the screen.
        MeEntitlementSection(
            entitlements, journey, subjectId, serverEntitlements, devices, toast, onOpenPackages, onOpenService,
        ) { archiveEntitlement = it }
        MeFamilySection(subjectId, journey, otherProfiles, familyGrants, onOpenFamily)

        // Shown only when the once-read admin check passed.
        if (isOrgAdmin) {
            FsGroupLabel("平台管理", "超级管理员 · 139****0000")
            FsSectionCard {
                Column {
                    FsListRow(
                        "平台管理台",
                        "三轨开关 · Kimi · 事件重放 · 看板 · 禁语 · 安全记录",
                        { Icon(Icons.Outlined.Build, contentDescription = null) },
                        showChevron = true,
                        onClick = onOpenPlatformAdmin,
                    )
                }
            }
        }

        MeCareEvidenceSection(onOpenCareEvidence, onNavigate)

        // Caller-controlled; defaults to true, so the group card appears unless the caller passes
        // false.
        if (showGroupServices) {
            FsGroupLabel("集团服务", "集团权益 · 席位与汇总")
            FsSectionCard {
                Column {
                    FsListRow(
                        "集团权益与席位",
                        "集团权益 · 汇总边界 · 席位",
                        { Icon(Icons.Outlined.AccountBox, contentDescription = null) },
                        showChevron = true,
                        onClick = onOpenGroup,
                    )
                }
            }
        }

        // The list is kept as State and its size is read inside AddressSection. The default
        // address for this subject is looked up directly from the store.
        val addresses = AddressBookStore.state.collectAsState()
        val defaultAddress = AddressBookStore.defaultAddressFor(subjectId)
        FsGroupLabel("收货地址", "多地址 · 代收人 · 家人授权")
        FsSectionCard {
            AddressSection(defaultAddress, addresses, onOpenAddresses)
        }
        FsSectionCard {
            Column {
                FsListRow(
                    "更多服务",
                    "医药 · 病历 · 诊所 · 合规凭证 · 关于青禾馆",
                    { Icon(Icons.Outlined.MoreVert, contentDescription = null) },
                    showChevron = true,
                    onClick = { onNavigate("app/more") },
                )
            }
        }

        MeAboutSection(onOpenOverview, onOpenProfessional, onOpenDisclosure, onOpenBrand, onOpenWhy)
        // Gets the context, scope and locator with the pending erasure requests so that settings
        // actions such as logout can call the API for this subject.
        MeSettingsSection(
            profile, subjectId, pendingErasure, context, scope, locator, toast, onOpenPrivacy, onOpenAbout, onLogout,
        )
        FsGroupLabel("我的服务与智能协同", "总控 · 医养服务")
        FsSectionCard {
            AssistantSection(clinicalPendingCount, unreadState, onNavigate)
        }
        // Receives both access flags and the paid-order ids, so family members' timelines are
        // filtered by the same rules as the health space summaries.
        MeHealthTimelineSection(
            journey = journey,
            subjectId = subjectId,
            healthAccess = healthAccess,
            transactionAccess = transactionAccess,
            payerOrderIds = myOrderIds,
            onNavigate = onNavigate,
        )
        // Drawn last, as a faint centred caption below all sections.
        Text(
            "设备相关指标可能为「按设备推算」，仅供趋势参考 · 不构成诊断或疗效承诺",
            modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.xs),
            color = FsTheme.colors.inkA(0.45f),
            textAlign = TextAlign.Center,
            style = FsTheme.type.captionXs,
        )
    }

    // Placed outside the scaffold content and given the selected entitlement, or null; its dismiss
    // callback resets the selection.
    MeDisclosureArchiveSheet(archiveEntitlement) { archiveEntitlement = null }
}

// Section card contents of the "me" screen: services, address and assistant.
@Composable
internal fun androidx.compose.foundation.layout.ColumnScope.ServicesSection(pendingCount: Int, unreadState: State<Int>, onMessageCenter: () -> Unit, onNavigate: (String) -> Unit) {
    // The unread chip appears only for a positive count. The medical pending row is left out
    // entirely when pendingCount is zero or below, not shown with a zero.
    Column {
        FsListRow(
            title   = "消息中心",
            subtitle = "设备操作、查找、错误与服务通知",
            leading = { Icon(Icons.Outlined.Notifications, null, tint = MaterialTheme.colorScheme.primary) },
            trailing = {
                val unread = unreadState.value
                if (unread > 0) FsChip(label = "$unread 未读", tone = FsTone.Gold)
            },
            onClick = onMessageCenter,
        )
        if (pendingCount > 0) {
            FsListRow(
                title   = "医疗待推进",
                subtitle = "复诊、处方、审方与服务等待处理",
                leading = { Icon(Icons.Outlined.Medication, null, tint = MaterialTheme.colorScheme.primary) },
                trailing = { FsChip(label = "$pendingCount 项", tone = FsTone.Gold) },
                onClick = { onNavigate("app/clinical") },
            )
        }
    }
}

/**
 * Renders one address row. A null default address gets an add prompt, and the chip shows how many
 * addresses the list State holds.
 */
@Composable
internal fun androidx.compose.foundation.layout.ColumnScope.AddressSection(address: com.vellenex.app.data.address.Address?, addressesState: State<List<com.vellenex.app.data.address.Address>>, onAddresses: () -> Unit) {
    Column {
        FsListRow(
            title   = "收货地址",
            subtitle = when (address) {
                // With no default address set, the subtitle asks the user to add one before
                // ordering.
                null -> "尚未设置默认地址 · 下单前请先添加"
                else -> "默认：${address.label} · ${address.receiver} ${address.region}"
            },
            leading = { Icon(Icons.Outlined.Place, null, tint = MaterialTheme.colorScheme.primary) },
            trailing = { FsChip(label = "${addressesState.value.size} 个", tone = FsTone.Neutral) },
            onClick = onAddresses,
        )
    }
}

/**
 * Three fixed navigation rows. Only their subtitles change, based on the unread count and pending
 * clinical count passed in.
 */
@Composable
internal fun androidx.compose.foundation.layout.ColumnScope.AssistantSection(pendingCount: Int, unreadState: State<Int>, onNavigate: (String) -> Unit) {
    Column {
        FsListRow(
            title   = "总控 / 智能协同",
            subtitle = if (unreadState.value > 0) "未读消息 ${unreadState.value} 条 · 助手总控" else "助手总控 · 智能协同入口",
            onClick = { onNavigate("app/assistant") },
        )
        // Shows the pending count when it is positive, otherwise a fixed description; either way
        // the row opens the clinical route.
        FsListRow(
            title   = "医·技术服务",
            subtitle = if (pendingCount > 0) "$pendingCount 项待推进" else "专业评估与复诊 · 独立计费",
            onClick = { onNavigate("app/clinical") },
        )
        // Always shown with a fixed subtitle, and it opens the member join route.
        FsListRow(
            title   = "养·会员及用品",
            subtitle = "年度会员权益与健康用品 · 可独立订购",
            onClick = { onNavigate("app/member/join") },
        )
    }
}
