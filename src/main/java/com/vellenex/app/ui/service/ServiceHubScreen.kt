/*
 * Builds the service hub for the subject currently selected in SubjectSession. It reads journey,
 * medical, booking, platform-service and entitlement flows, filters each to that subject, and
 * derives the values the screen shows: the doctor strip text, a pending-item list and the team
 * roles. The remote stores are refreshed from the API whenever the subject id changes, and their
 * collected flows then recompose the screen. Sections are placed inside FsScaffold in a fixed
 * order. Two remembered values drive a catalog sheet and a product detail sheet; picking a product
 * closes the catalog and opens the detail.
 */
package com.vellenex.app.ui.service

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.booking.ClinicBookingStore
import com.vellenex.app.data.booking.PlatformServiceStore
import com.vellenex.app.data.booking.ServerEntitlementStore
import com.vellenex.app.data.clinical.EncounterStatusContract
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.mock.ConsultStatus
import com.vellenex.app.data.mock.MockMedical
import com.vellenex.app.data.model.EntitlementActivation
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.data.model.RefundStatus
import com.vellenex.app.ui.clinical.ClinicalFocus
import com.vellenex.app.ui.clinical.MyDoctorStrip
import com.vellenex.app.ui.clinical.collectClinicalPending
import com.vellenex.app.ui.shared.DiseaseSliceBar
import java.time.LocalDate

/**
 * 服务页：岗位分组与待办/提醒。
 * 数据来源：JourneyStore、MedicalStore；预约/平台服务/权益经 API 刷新。
 */
@Composable
fun ServiceHubScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    val journey by JourneyStore.state.collectAsState()
    val subjectId by SubjectSession.currentId.collectAsState()
    // Takes the first active instance only; any further active instances for the same subject are
    // ignored.
    val instance = journey.instances.firstOrNull { it.subjectId == subjectId && it.status == "active" }
    val jc = journey.cases.firstOrNull { it.subjectId == subjectId }
    val entitlements = journey.entitlements.filter { it.subjectId == subjectId }
    val subOrders = journey.subOrders.filter { it.subjectId == subjectId }

    // 医师一览条读 MedicalStore
    val clinicalEncounters by MedicalStore.encounters.collectAsState()
    val clinicalPrescriptions by MedicalStore.prescriptions.collectAsState()
    val patientEncounters = clinicalEncounters.filter { it.patientId == subjectId }
    // Chooses the latest encounter by comparing submittedAt as strings, with a null timestamp
    // treated as "" so it sorts lowest. On a tie, maxByOrNull keeps the first match.
    val activeConsult = patientEncounters.maxByOrNull { it.submittedAt ?: "" }
    val mockDoctor = activeConsult?.let { MockMedical.doctorOf(it.doctorId) }
    // 优先使用就诊记录上的医师字段，缺失时回退到 MockMedical
    val doctorLine = activeConsult?.let { e ->
        val name = e.doctorName?.takeIf { it.isNotBlank() } ?: mockDoctor?.name ?: "医师待分配"
        val dept = e.doctorDept?.takeIf { it.isNotBlank() } ?: mockDoctor?.dept
        val title = e.doctorTitle?.takeIf { it.isNotBlank() } ?: mockDoctor?.title
        listOfNotNull(name, dept, title).joinToString(" · ")
    } ?: "尚未发起就诊"
    // With no encounter at all, the state label is "未建立".
    val doctorState = activeConsult?.status?.let { EncounterStatusContract.patientLabelOf(it) } ?: "未建立"
    // Referred and every unlisted status, Submitted included, share the Gold tone.
    val doctorTone = when (activeConsult?.status) {
        ConsultStatus.Consulting -> FsTone.Info
        ConsultStatus.Completed -> FsTone.Jade
        ConsultStatus.Cancelled -> FsTone.Neutral
        ConsultStatus.Referred -> FsTone.Gold
        else -> FsTone.Gold
    }
    // The timestamp is cut to its first 16 characters, which is minute precision for an ISO
    // date-time, and "T" becomes a space. If all three parts are blank, the join yields an empty
    // string, not the fallback text.
    val doctorHint = activeConsult?.let { e ->
        listOfNotNull(
            e.org?.takeIf { it.isNotBlank() },
            e.reason?.takeIf { it.isNotBlank() },
            e.submittedAt?.take(16)?.replace("T", " ")
        ).joinToString(" · ")
    } ?: "可选 · 需要医疗帮助时可发起互联网复诊；不阻断自管打卡"
    // Only Submitted gets its own call-to-action label; every other non-null status reads "查看就诊".
    val doctorCta = when (activeConsult?.status) {
        null -> "可选 · 去复诊"
        ConsultStatus.Submitted -> "进行中申请"
        else -> "查看就诊"
    }
    // Held with remember, not rememberSaveable, so an open sheet is lost when the composition is
    // recreated.
    var selectedProduct by remember { mutableStateOf<ServiceProductItem?>(null) }
    var catalogCategory by remember { mutableStateOf<String?>(null) }
    val locator = LocalLocator.current
    val scope = rememberCoroutineScope()
    val appointments by ClinicBookingStore.appointments.collectAsState()
    // Today is an ISO "yyyy-MM-dd" string, and appointment dates are compared against it as
    // strings.
    val today = LocalDate.now().toString()
    // Finds the earliest booked or checked-in appointment dated today or later, ordered by date
    // and then time. A booking from earlier today still counts because only the date is compared.
    val upcoming = appointments
        .filter { it.status == "booked" || it.status == "checked_in" }
        .filter { it.date >= today }
        .sortedWith(compareBy({ it.date }, { it.time }))
        .firstOrNull()
    val platformServices by PlatformServiceStore.items.collectAsState()
    val remoteEntitlements by ServerEntitlementStore.items.collectAsState()
    // 当前档案变化时刷新云端权益、预约与平台服务
    LaunchedEffect(subjectId) {
        if (subjectId.isNotBlank()) {
            ServerEntitlementStore.refresh(locator.api, subjectId, scope)
            ClinicBookingStore.refresh(locator.api, subjectId, scope)
            PlatformServiceStore.refresh(locator.api, subjectId, scope)
        }
    }
    // An entitlement is flagged when it is within 30 days of expiry (this includes negative
    // values, i.e. already expired), when its count is used up, or when it is paused. A null
    // daysUntil skips the date test, and total 0 skips the count test. Example: total 5 with used
    // 5 is flagged.
    val expiringSoon = entitlements.filter { e ->
        val dLeft = daysUntil(e.validUntil)
        (dLeft != null && dLeft <= 30) || (e.total > 0 && e.used >= e.total) || e.activation == EntitlementActivation.Paused
    }
    val opcName = OPC?.name ?: "待分配"
    // Uses the first entitlement whose owner text contains the role word. A null result from
    // ownerNameOf shows the placeholder.
    val doctorRealName = ownerNameOf(entitlements.firstOrNull { it.owner.contains("医师") }?.owner) ?: "待分配"
    val pharmacistRealName = ownerNameOf(entitlements.firstOrNull { it.owner.contains("药师") }?.owner) ?: "待分配"
    // List order is the order in which the team section shows the roles.
    val roles = listOf(
        TeamRole("opc", "健康管理师", opcName, "", "资料 · 预约 · 执行陪跑", "工作时段 30 分钟内"),
        TeamRole("doctor", "医师", doctorRealName, "合作医疗机构", "复诊 · 适宜性判断", "复诊日 24 小时内"),
        TeamRole("pharmacist", "药师", pharmacistRealName, "合作药房", "审方 · 调配", "审方队列 24 小时内"),
        TeamRole("support", "客服", "平台服务台", "", "订单 · 售后 · 退款", "09:00–21:00 在线")
    )

    FsScaffold(header = { Text("服务") }) {
        DiseaseSliceBar()
        // 分段入口
        ServiceHubSegmentEntriesSection(onNavigate)
        // 医师一览条
        MyDoctorStrip(
            doctorLine,
            doctorHint,
            doctorState,
            doctorTone,
            doctorCta,
            onCta = {
                when (activeConsult?.status) {
                    null -> onNavigate("app/clinical/consult")
                    // The encounter id is handed to ClinicalFocus before navigating to the consult
                    // route.
                    ConsultStatus.Submitted -> {
                        ClinicalFocus.offerConsult(activeConsult.id)
                        onNavigate("app/clinical/consult")
                    }
                    else -> onNavigate("app/clinical")
                }
            }
        )
        // 待办/提醒：JourneyStore、MedicalStore 与云端预约/平台服务/权益
        val unpaidOrders = subOrders.count { it.paymentStatus == PaymentStatus.Unpaid }
        // Each count is independent, so one sub-order can feed several items, for instance being
        // both unpaid and shipped.
        val shippingOrders = subOrders.count { it.fulfillmentStatus == FulfillmentStatus.Shipped }
        val deliveredOrders = subOrders.count { it.fulfillmentStatus == FulfillmentStatus.Delivered }
        val refundingOrders = subOrders.filter {
            it.paymentStatus == PaymentStatus.Refunding || it.refundStatus == RefundStatus.Applied
        }
        // Unlike upcoming, this count does not filter by date, so past booked appointments are
        // included.
        val upcomingBookings = appointments.count { it.status == "booked" || it.status == "checked_in" }
        val activePlatformServices = platformServices.count { it.status == "booked" }
        // A null remaining counts as zero, so only unlimited entitlements or those with a positive
        // balance are counted.
        val availableRemote = remoteEntitlements.count { it.unlimited || (it.remaining ?: 0) > 0 }
        // 医疗类待办来自 MedicalStore
        val consultEncounters = clinicalEncounters.filter { it.patientId == subjectId }
        val mockPrescriptions = clinicalPrescriptions.filter { it.patientId == subjectId }
        val medicalPending = collectClinicalPending(consultEncounters, mockPrescriptions)
        // Add order is display order: orders, bookings, medical items, then entitlement reminders.
        val pendingItems = buildList {
            // 订单与预约类待办
            if (unpaidOrders > 0) add(HubPending("待付款 ${unpaidOrders} 笔", "完成付款后进入服务", "app/orders", subOrders.firstOrNull { it.paymentStatus == PaymentStatus.Unpaid }?.id))
            if (shippingOrders > 0) add(HubPending("待收货 ${shippingOrders} 件", "签收后按说明使用，异常可申请售后", "app/orders", subOrders.firstOrNull { it.fulfillmentStatus == FulfillmentStatus.Shipped }?.id))
            if (deliveredOrders > 0) add(HubPending("待激活 ${deliveredOrders} 件", "到货后激活设备或服务", "app/orders", subOrders.firstOrNull { it.fulfillmentStatus == FulfillmentStatus.Delivered }?.id))
            if (refundingOrders.isNotEmpty()) add(HubPending("退款处理中 ${refundingOrders.size} 笔", "查看审核与打款进度，不阻断已购服务", "app/orders", refundingOrders.first().id))
            if (upcomingBookings > 0) add(HubPending("待就诊 ${upcomingBookings} 次", "可在预约页改期或取消", "app/booking"))
            if (activePlatformServices > 0) add(HubPending("平台服务 ${activePlatformServices} 项", "按预约时段服务，可在预约页查看", "app/booking"))
            // 医疗类待办：最多单列两条，其余合并为一条
            medicalPending.take(2).forEach { item ->
                val onItemClick: (() -> Unit)? = when (item.route) {
                    "app/clinical/rx" -> ({ ClinicalFocus.offerPrescription(item.id) })
                    "app/clinical/consult" -> ({ ClinicalFocus.offerConsult(item.id) })
                    else -> null
                }
                // A blank route falls back to the clinical home.
                add(HubPending(title = "医疗 · ${item.component}", sub = item.nextAction, route = item.route.ifBlank { "app/clinical" }, focus = onItemClick))
            }
            if (medicalPending.size > 2) add(HubPending("另有 ${medicalPending.size - 2} 项医疗待办", "进入医药查看完整处理队列", "app/clinical"))
            // 权益类提醒
            if (availableRemote > 0) add(HubPending("权益可用 ${availableRemote} 项", "云端记录同步的可用权益", "app/account"))
            if (expiringSoon.isNotEmpty()) add(HubPending("权益提醒 ${expiringSoon.size} 项", "本机记录：30 天内到期或次数用尽（云端余量见「权益可用」）", "app/account"))
        }
        ServiceHubPendingSection(pendingItems, onNavigate)
        ServiceHubNextVisitSection(upcoming, onNavigate)
        // A tapped care link's value is turned into a route by R.conditionRoute before navigating.
        ServiceHubCareLinkSection(platformServices, remoteEntitlements) { onNavigate(R.conditionRoute(it)) }
        ServiceHubClinicalEntrySection(onNavigate)
        ServiceHubClinicalActionsSection(showConsult = activeConsult != null, medicalPending = medicalPending, onNavigate = onNavigate)
        ServiceHubEntitlementSection(entitlements, expiringSoon, onNavigate)
        // 快捷入口；选中分类时打开目录弹窗
        ServiceHubQuickEntriesSection(onNavigate) { catalogCategory = it }
        // 产品目录分栏
        ServiceHubCatalogSection { catalogCategory = it }
        ServiceHubTeamSection(roles, onNavigate)
        ServiceHubFulfillmentSection(instance, jc, subOrders, onNavigate)
        ServiceHubEmergencyHint()
    }
    // The sheets are drawn outside the scaffold and only while their state is non-null. Clearing
    // the category before setting the product keeps just one sheet open at a time.
    catalogCategory?.let { cat ->
        ServiceHubCatalogSheet(category = cat, onClose = { catalogCategory = null }) { product ->
            catalogCategory = null
            selectedProduct = product
        }
    }
    // The close callback clears the selection, which removes the detail sheet.
    selectedProduct?.let { product ->
        ServiceHubProductDetailSheet(product, { selectedProduct = null }, onNavigate)
    }

}
