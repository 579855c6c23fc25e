/*
 * Builds the service booking screen, which merges clinic appointments, platform service requests
 * and package entitlements for the current subject into one scrolling scaffold with four overlay
 * sheets. Flows from ClinicBookingStore, PlatformServiceStore, ServerEntitlementStore,
 * JourneyStore and FsStore are collected as state, and each is refreshed whenever the subject id
 * changes. Local `remember` flags decide which dialog or sheet is showing, and the sections change
 * them through callbacks. The private helpers run the network work in the screen's coroutine scope
 * and report back only through setter lambdas and toasts. A shared sequence counter makes sure
 * only the newest reschedule slot load can write its results.
 */
package com.vellenex.app.ui.service

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect

import com.vellenex.app.LocalLocator
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ApiError
import com.vellenex.app.api.AppointmentDto
import com.vellenex.app.api.SlotDayDto
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.booking.ClinicBookingStore
import com.vellenex.app.data.booking.PlatformServiceStore
import com.vellenex.app.data.booking.ServerEntitlementStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.BookingCategory
import com.vellenex.app.data.mock.MockCoordination
import com.vellenex.app.data.store.FsStore
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 服务预约页：我的预约、可预约服务、套餐权益，以及规则 / 取消 / 改约 / 候补弹窗。
@Composable
fun BookingScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    val toast = LocalFsToast.current
    val fsState by FsStore.state.collectAsState()
    val bookingCategories = MockCoordination.bookingCategories
    // `rememberSaveable` runs this initializer only when there is no saved value, so a prefilled
    // category is read once and then survives recreation; a null prefill falls back to bk-opc.
    var categoryId by rememberSaveable { mutableStateOf(BookingPrefill.consume() ?: "bk-opc") }
    // The slot the user has chosen but not yet confirmed; null hides the confirm section, and
    // switching category resets it to null.
    var picked by remember { mutableStateOf<Selection?>(null) }
    var waitlistTarget by remember { mutableStateOf<WaitlistTarget?>(null) }
    // Set while confirmBooking's request is in flight; confirmBooking returns early while it is
    // true.
    var submitting by remember { mutableStateOf(false) }
    // 待确认取消的预约
    var cancelTarget by remember { mutableStateOf<CancelTarget?>(null) }
    // A non-null appointment is what puts RescheduleSheet on screen; openReschedule fills the
    // target, date, time, days and loading values below.
    var rescheduleTarget by remember { mutableStateOf<AppointmentDto?>(null) }
    var rescheduleDate by remember { mutableStateOf("") }
    var rescheduleTime by remember { mutableStateOf("") }
    var rescheduleDays by remember { mutableStateOf<List<SlotDayDto>>(emptyList()) }
    var rescheduleLoading by remember { mutableStateOf(false) }
    // Passed to RescheduleSheet as `saving` and changed only through its onSavingChange callback.
    var rescheduleOpen by remember { mutableStateOf(false) }
    // 理论基础规则弹窗是否展开
    var foundationRulesOpen by remember { mutableStateOf(false) }

    val bookings = fsState.bookings
    // 平台服务可达时展示后端的预约单，否则用本地记录的预约。
    val platformItems by PlatformServiceStore.items.collectAsState()
    val platformReachable by PlatformServiceStore.reachable.collectAsState()
    // Both sources are turned into PlatformBookingRow so one section can draw them. Server rows
    // are keyed by requestId, their status goes through platformStatusLabel, and they carry
    // fromServer = true.
    val list: List<PlatformBookingRow> = if (platformReachable) {
        platformItems.map { dto ->
            PlatformBookingRow(
                key = dto.requestId,
                title = dto.serviceName,
                whenText = "${dto.slotDate} ${dto.slotTime} 起 ${dto.durationMin} 分钟",
                whereText = dto.provider,
                status = platformStatusLabel(dto.status),
                entitlementId = dto.entitlementId,
                fromServer = true
            )
        }
    } else {
        // Local rows read the stored JSON fields by name. A blank entitlementId becomes null, so
        // the local and server rows agree on what "no entitlement" looks like.
        bookings.map {
            PlatformBookingRow(
                key = it.str("id"),
                title = it.str("title"),
                whenText = it.str("when"),
                whereText = it.str("where"),
                status = it.str("status"),
                entitlementId = it.str("entitlementId").takeIf { v -> v.isNotBlank() },
                fromServer = false
            )
        }
    }

    // Null when categoryId matches no entry, for example a prefilled id that is not listed. In
    // that case meta is also null and confirmBooking does nothing.
    val category = bookingCategories.firstOrNull { it.id == categoryId }
    val meta = category?.let { SERVICE_FOUNDATION_META[it.id] }
    val status = SleepFoundationRegistry.status
    val gate = SleepFoundationRegistry.gateFor(status)
    // True only for the Yellow and Red foundation statuses. The same flag feeds the slot picker,
    // the priority row and the rules sheet.
    val editable = status == SleepFoundationRegistry.FoundationStatus.Yellow ||
        status == SleepFoundationRegistry.FoundationStatus.Red
    // Categories with no meta or no role sort as priority 9. `sortedBy` is stable, so priorities
    // 2, none and 1 come out as 1, 2, none, and ties keep their declared order.
    val sorted = bookingCategories.sortedBy { SERVICE_FOUNDATION_META[it.id]?.role?.priority ?: 9 }

    // 诊所预约与平台服务预约：随当前对象刷新。
    val locator = LocalLocator.current
    val scope = rememberCoroutineScope()
    val subjectId by SubjectSession.currentId.collectAsState()
    val appointments by ClinicBookingStore.appointments.collectAsState()
    val clinicReachable by ClinicBookingStore.reachable.collectAsState()
    val clinicError by ClinicBookingStore.error.collectAsState()
    val clinicLoading by ClinicBookingStore.loading.collectAsState()
    // Keyed on subjectId, so switching the subject re-runs both refreshes.
    LaunchedEffect(subjectId) {
        ClinicBookingStore.refresh(locator.api, subjectId, scope)
        PlatformServiceStore.refresh(locator.api, subjectId, scope)
    }

    // 次数包权益汇总（本地）
    val journey by JourneyStore.state.collectAsState()
    // Local entitlements are narrowed to the current subject. Only the "opc" and "service" kinds
    // count toward session totals.
    val entitlements = journey.entitlements.filter { it.subjectId == subjectId }
    val sessionEntitlements = entitlements.filter { it.kind == "opc" || it.kind == "service" }
    val totalSessions = sessionEntitlements.sumOf { it.total }
    val usedSessions = sessionEntitlements.sumOf { it.used }
    // Clamped so overuse never shows a negative count: a total of 5 with 7 used shows 0 instead of
    // -2.
    val remainingSessions = (totalSessions - usedSessions).coerceAtLeast(0)
    // 服务端权益：后端可达且有权益时展示服务端数据。
    val serverEntitlements by ServerEntitlementStore.items.collectAsState()
    val serverReachable by ServerEntitlementStore.reachable.collectAsState()
    val serverSessions = serverEntitlements.filter { it.kind == "opc" || it.kind == "service" }
    val serverTotal = serverSessions.sumOf { it.total }
    // A null remaining counts as 0. Unlimited entitlements are reported separately through
    // serverUnlimited.
    val serverRemaining = serverSessions.sumOf { it.remaining ?: 0 }
    val serverUnlimited = serverSessions.any { it.unlimited }
    // Checks the full server list, not only session kinds. The server summary can therefore be
    // chosen while serverTotal is 0.
    val serverHasAny = serverReachable && serverEntitlements.isNotEmpty()
    LaunchedEffect(subjectId) {
        ServerEntitlementStore.refresh(locator.api, subjectId, scope)
    }

    // Adds clinic appointments that are booked or checked in to platform or local rows labelled as
    // booked, giving the header total. The row counts match exact label strings, so they depend on
    // platformStatusLabel producing those labels.
    val upcomingCount = appointments.count { it.status == "booked" || it.status == "checked_in" }
    val bookedCount = list.count { it.status == "已预约" }
    val waitlistCount = list.count { it.status == "候补中" }

    // Sections are laid out top to bottom in this order. The sheets and dialogs after the scaffold
    // are composed after it, so they draw above its content.
    FsScaffold(
        topBar = {},
        content = {
            // 区 A：我的预约
            BookingMyBookingsHeader(waitlistCount, upcomingCount + bookedCount)

            // 诊所预约：可刷新、取消、改约。
            ClinicAppointmentsSection(
                appointments = appointments,
                errorMessage = clinicError,
                loading = clinicLoading,
                api = locator.api,
                scope = scope,
                toast = toast,
                onReload = { ClinicBookingStore.refresh(locator.api, subjectId, scope) },
                onCancelTarget = { cancelTarget = it },
                onNavigate = onNavigate,
                onReschedule = { dto ->
                    openReschedule(
                        scope,
                        setTarget = { rescheduleTarget = it },
                        setDate = { rescheduleDate = it },
                        setTime = { rescheduleTime = it },
                        setDays = { rescheduleDays = it },
                        setLoading = { rescheduleLoading = it },
                        locator = locator,
                        toast = toast,
                        dto = dto
                    )
                }
            )

            // 平台服务预约
            PlatformBookingsSection(
                rows = list,
                connected = platformReachable,
                api = locator.api,
                scope = scope,
                toast = toast,
                onCancelTarget = { cancelTarget = it }
            )

            // 区 B：可预约的服务
            AvailableServicesSection(
                categories = sorted,
                activeCatId = categoryId,
                foundationStatus = status,
                onSelect = { categoryId = it; picked = null }
            )

            // 选中类别 → 对应服务时间段
            SlotPickerSection(
                category = category,
                meta = meta,
                foundationStatus = status,
                foundationSupportedDisease = editable,
                pendingSelection = picked,
                mine = bookings,
                onPick = { picked = it },
                onWaitlist = { waitlistTarget = it },
                onNavigate = onNavigate
            )

            // 已选服务时间 → 确认预约（提交后待服务台确认）。
            PendingSelectionSection(
                category = category,
                pendingSelection = picked,
                composing = submitting,
                onClear = { picked = null },
                onConfirm = {
                    confirmBooking(
                        category = category,
                        scope = scope,
                        picked = picked,
                        submitting = submitting,
                        setPicked = { picked = it },
                        setSubmitting = { submitting = it },
                        locator = locator,
                        subjectId = subjectId,
                        toast = toast
                    )
                }
            )

            ClinicEntrySection(onNavigate = onNavigate)

            // 套餐权益（只读）
            ServiceEntitlementsSection(
                serverHasAny = serverHasAny,
                serverTotal = serverTotal,
                serverRemaining = serverRemaining,
                serverUnlimited = serverUnlimited,
                serverReachable = serverReachable,
                remainingSessions = remainingSessions,
                totalSessions = totalSessions,
                onNavigate = onNavigate
            )

            // 理论基础优先级（只读），点击展开规则说明。
            FoundationPriorityRow(
                gateSummary = gate.summary,
                status = status,
                editable = editable,
                onOpen = { foundationRulesOpen = true }
            )

            CapacitySlotNote()

            TimerPolicyRow(onNavigate = onNavigate)
        }
    )

    // 理论基础规则弹窗
    FoundationRulesSheet(
        open = foundationRulesOpen,
        gateSummary = gate.summary,
        gateLabel = gate.label,
        foundationStatus = status,
        foundationUnstable = editable,
        onClose = { foundationRulesOpen = false },
        onOpenCoordination = { onNavigate(R.planRoute("coordination")) },
        onOpenConditions = { onNavigate("app/conditions") }
    )

    // 取消确认弹窗
    CancelConfirmDialog(
        target = cancelTarget,
        onDismiss = { cancelTarget = null }
    )

    // 改约弹窗：选新日期 / 时段。
    RescheduleSheet(
        dto = rescheduleTarget,
        days = rescheduleDays,
        pickedDate = rescheduleDate,
        pickedTime = rescheduleTime,
        loading = rescheduleLoading,
        saving = rescheduleOpen,
        api = locator.api,
        scope = scope,
        toast = toast,
        onClose = { rescheduleTarget = null },
        onDateChange = { rescheduleDate = it },
        onTimeChange = { rescheduleTime = it },
        onSavingChange = { rescheduleOpen = it },
        onNavigate = onNavigate
    )

    // 候补弹窗：候补只记在本机。
    val wl = waitlistTarget
    // `wl` is read once into a local, so onJoin uses the target shown in this composition.
    WaitlistSheet(
        target = wl,
        onClose = { waitlistTarget = null },
        onJoin = { joinWaitlist(toast, wl, clear = { waitlistTarget = null }) },
        onNavigate = onNavigate
    )
}

// 提交平台服务预约：bk-opc 预约先取一个可用权益，提交成功后核销；失败按错误码提示。
private fun confirmBooking(
    category: BookingCategory?,
    scope: CoroutineScope,
    picked: Selection?,
    submitting: Boolean,
    setPicked: (Selection?) -> Unit,
    setSubmitting: (Boolean) -> Unit,
    locator: ServiceLocator,
    subjectId: String,
    toast: (String) -> Unit
) {
    // Returns without doing anything when nothing is picked, when the category is unknown, or
    // while a submission is already running.
    if (picked == null || category == null || submitting) return
    setSubmitting(true)
    scope.launch {
        // Only bk-opc bookings attach an entitlement, and they take the first usable one. If none
        // is usable the id is null and the booking is sent without one.
        val entitlementId = if (category.id == "bk-opc")
            ServerEntitlementStore.usable().firstOrNull()?.entitlementId
        else null
        // The duration is fixed at 30 minutes, and the picked date goes through serverDate before
        // it is sent.
        PlatformServiceStore.create(
            api = locator.api,
            subjectId = subjectId,
            serviceId = category.id,
            serviceName = category.title,
            provider = category.provider,
            slotDate = serverDate(picked.date),
            slotTime = picked.time,
            durationMin = 30,
            entitlementId = entitlementId
        ).onSuccess { dto ->
            val consumed = if (entitlementId != null) {
                // Consumption runs only after the request exists, so its requestId can be the
                // reference. A failed consume does not undo the booking; it only changes the toast
                // to the plain submitted message.
                ServerEntitlementStore.consume(
                    api = locator.api,
                    entitlementId = entitlementId,
                    refType = "platform_service",
                    refId = dto.requestId
                ).isSuccess
            } else false
            // The selection and the submitting flag are cleared before the toast and refresh, so
            // the confirm section closes right away.
            setPicked(null)
            setSubmitting(false)
            toast(
                if (consumed) "预约已提交（系统已记录），并已核销 1 次套餐权益"
                else "预约已提交（系统已记录）：服务台确认后会通知你"
            )
            // Reloads platform requests so the new booking shows up in the list.
            PlatformServiceStore.refresh(locator.api, subjectId, scope)
        }.onFailure { e ->
            setSubmitting(false)
            // DUPLICATE_SLOT gets its own hint. An ApiError with a null code, or any exception
            // that is not an ApiError (the cast gives null), is reported as not connected. Every
            // other ApiError shows its message, or generic retry text when the message is null.
            val msg = when {
                (e as? ApiError)?.code == "DUPLICATE_SLOT" ->
                    "该时段已有预约，请先在下方「我的预约」取消或换时段"
                (e as? ApiError)?.code == null ->
                    "预约未提交：未连接到系统，请稍后重试"
                else -> "预约未提交：${(e as? ApiError)?.message ?: "请稍后重试"}"
            }
            toast(msg)
        }
    }
}

// 候补登记：仅写入本机记录，收起弹窗并提示。
private fun joinWaitlist(toast: (String) -> Unit, wl: WaitlistTarget?, clear: () -> Unit) {
    // With no target there is nothing to record and the sheet stays open.
    if (wl == null) return
    val joinedBooking = JsonObject().apply {
        // The id is the current epoch milliseconds with an mb-wl- prefix. Two joins in the same
        // millisecond would get the same id.
        addProperty("id", "mb-wl-${System.currentTimeMillis()}")
        addProperty("title", wl.cat.title)
        addProperty("when", "候补：${wl.weekday}（${wl.date}）${wl.time} · 队列第 ${wl.position} 位（本机记录）")
        addProperty("where", "${wl.cat.provider} · 本机候补（暂未开通系统对接）")
        addProperty("status", "候补中")
    }
    // The record is stored only locally. Its status matches the waitlist label counted for the
    // header, and it appears as a row only when the platform service is unreachable, because that
    // is when local bookings are listed.
    FsStore.createBooking(joinedBooking)
    clear()
    toast("已记录本机候补：当前暂未开通系统对接候补队列，名额释放不会自动通知；可改约其他时段或转健康管理师 协助")
}

// Incremented on every openReschedule call; only the latest load may apply its results.
private var rescheduleSeq = 0

// 打开改约弹窗：清空已选日期 / 时段，并加载该诊所的号源。
private fun openReschedule(
    scope: CoroutineScope,
    setTarget: (AppointmentDto?) -> Unit,
    setDate: (String) -> Unit,
    setTime: (String) -> Unit,
    setDays: (List<SlotDayDto>) -> Unit,
    setLoading: (Boolean) -> Unit,
    locator: ServiceLocator,
    toast: (String) -> Unit,
    dto: AppointmentDto
) {
    // Earlier picks and slot days are cleared first, so the sheet never shows another clinic's
    // slots while the new ones load.
    setTarget(dto)
    setDate("")
    setTime("")
    setDays(emptyList())
    // Each call claims the next number. For example, opening A gives 1 and opening B gives 2; when
    // A's load finishes later it sees 1 ≠ 2 and drops its result.
    val seq = ++rescheduleSeq
    scope.launch {
        setLoading(true)
        val result = ClinicBookingStore.loadSlots(locator.api, dto.clinicId)
        // A stale load also skips setLoading(false) below. The loading flag is left to the newest
        // call, which clears it when it finishes.
        if (seq != rescheduleSeq) return@launch
        result
            .onSuccess { setDays(it.days) }
            .onFailure { toast("号源加载失败：${it.message ?: "请稍后重试"}") }
        // Runs after success or failure, so a failed load still clears the spinner and the toast
        // explains the error.
        setLoading(false)
    }
}
