/*
 * Renders a clinic's detail page and lets the user book a time slot there. The clinic comes from
 * TcmCatalog by id, and every selection, plus the slot-loading and submit state, is remembered per
 * clinic.id. Child sections read this state and write back through callbacks. A LaunchedEffect
 * loads slot days whenever the clinic or the retry counter changes. The submit bar calls
 * submitBooking, which sends a CreateAppointmentRequest. On success it refreshes the slots and
 * navigates to the booking list; on failure it maps server error codes to toasts.
 */
package com.vellenex.app.ui.clinics

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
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
import com.vellenex.app.api.ApiError
import com.vellenex.app.api.CreateAppointmentRequest
import com.vellenex.app.api.SlotDayDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.nav.FsSectionTabs
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.booking.ClinicBookingStore
import com.vellenex.app.data.tcm.ClinicService
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.care.ClinicSupply
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationEntryRow
import com.vellenex.app.ui.prescriptions.FsFoundationPriorityNotice
import kotlinx.coroutines.launch

/**
 * A7-3 诊所详情：头图 / 证照 / 三挡 / 医生指定 / 环境 / 项目清单 / 时段选择 / 远程本人同意 / 提交区 / 免责声明。
 */
@Composable
fun A73ClinicDetailScreen(clinicId: String?, onBack: () -> Unit, onNavigate: (String) -> Unit = {}) {
    // A null clinicId and an id missing from clinicsById both give a null clinic.
    val clinic = clinicId?.let { TcmCatalog.clinicsById[it] }
    // Returns before any state is remembered or loaded, so an unknown clinic shows only an empty
    // titled scaffold.
    if (clinic == null) {
        FsScaffold(title = "诊所详情", onBack = onBack) {}
        return
    }
    val toast = LocalFsToast.current
    val locator = LocalLocator.current
    val scope = rememberCoroutineScope()
    // Collected as state, so a request built at submit time carries whichever subject is current
    // then.
    val subjectId by SubjectSession.currentId.collectAsState()
    // Controls whether the submit bar, the closed notice and the booking-records button appear,
    // and is passed into the doctor, service and slot sections.
    val bookable = TcmCatalog.clinicBookable(clinic)
    val split = ClinicSupply.splitOf(clinic)
    val services = rankedServices(clinic.services)

    // Every remember below is keyed on clinic.id, so opening a different clinic drops all earlier
    // selections and load state.
    var selectedService by remember(clinic.id) { mutableStateOf<ClinicService?>(null) }
    var selectedDoctorId by remember(clinic.id) { mutableStateOf<String?>(null) }
    // The first date from the catalog's own slots is only a starting value; a successful load
    // replaces it with the first loaded day.
    var selectedDate by remember(clinic.id) { mutableStateOf<String?>(clinic.slots.firstOrNull()?.date) }
    var selectedTime by remember(clinic.id) { mutableStateOf<String?>(null) }
    var remoteConsent by remember(clinic.id) { mutableStateOf(false) }
    var slotDays by remember(clinic.id) { mutableStateOf<List<SlotDayDto>?>(null) }
    // Starts true, so the slot section shows loading on the first frame, before the effect has
    // run.
    var slotsLoading by remember(clinic.id) { mutableStateOf(true) }
    var slotsError by remember(clinic.id) { mutableStateOf<String?>(null) }
    // Holds no data of its own: each increment from onRetry changes the effect key and triggers a
    // fresh load.
    var reloadTick by remember(clinic.id) { mutableStateOf(0) }
    // While true, canSubmit is false, so the submit action cannot fire twice for one request.
    var submitting by remember(clinic.id) { mutableStateOf(false) }

    // 可提交：可预约 + 已选服务且在执业范围内 + 已选时间 + 已同意 + 未在提交中。
    val canSubmit = bookable && selectedService != null && selectedService!!.inScope &&
        selectedTime != null && remoteConsent && !submitting

    // 进入详情按 clinicId 拉号源；reloadTick 变化（重试）时重拉。
    LaunchedEffect(clinic.id, reloadTick) {
        // Resetting the error at the start of each load clears a stale failure message as soon as
        // the user retries.
        slotsLoading = true
        slotsError = null
        val res = ClinicBookingStore.loadSlots(locator.api, clinic.id)
        res.onSuccess { sd ->
            slotDays = sd.days
            // 默认选中第一个日期，并清空已选时间。
            sd.days.firstOrNull()?.let { d ->
                selectedDate = d.date
                // A time picked under the old day list may not exist in the new one, so it is
                // cleared along with the date reset.
                selectedTime = null
            }
        }
        res.onFailure { e ->
            // 失败则清空号源并显示错误信息，绝不伪造可预约时间。
            slotDays = null
            // Both a null message and a blank one fall back to the fixed network hint.
            slotsError = e.message?.takeIf { it.isNotBlank() } ?: "号源加载失败，请检查网络"
        }
        // Reached after either the success branch or the failure branch.
        slotsLoading = false
    }

    // 提交预约；业务错误码给明确中文 toast；成功后刷新号源并跳转预约记录。
    fun submitBooking() {
        // These guards return silently, before submitting is set; canSubmit already requires a
        // service and a time.
        val svc = selectedService ?: return
        val date = selectedDate ?: return
        val time = selectedTime ?: return
        // Set before the coroutine starts, so the button is disabled within the same frame.
        submitting = true
        scope.launch {
            // consent is always true because canSubmit needs remoteConsent; the doctor field
            // receives selectedDoctorId.
            val req = CreateAppointmentRequest(
                subjectId = subjectId,
                clinicId = clinic.id,
                clinicName = clinic.name,
                serviceName = svc.name,
                doctorName = selectedDoctorId,
                date = date,
                time = time,
                consent = true
            )
            val res = ClinicBookingStore.create(locator.api, req)
            // Cleared before either outcome is handled, so a failed request lets the user submit
            // again.
            submitting = false
            res.onSuccess {
                toast("预约成功：${clinic.name} · ${svc.name} · $date $time")
                // 刷新号源（被占位后该时段不可再选）。
                ClinicBookingStore.loadSlots(locator.api, clinic.id).onSuccess { sd ->
                    slotDays = sd.days
                    selectedTime = null
                }
                onNavigate("app/booking")
            }
            res.onFailure { e ->
                val code = (e as? ApiError)?.code
                val msg = when (code) {
                    "SLOT_FULL" -> "该时段已约满，请选择其他时段或加入候补"
                    "SLOT_UNAVAILABLE" -> "该时段已关闭，请重新选择"
                    "DUPLICATE_APPOINTMENT" -> "你已预约该时段，无需重复提交"
                    "CANCEL_WINDOW_PASSED" -> "已超过可取消时间，请联系诊所"
                    "CLINIC_NOT_AVAILABLE" -> "该诊所证照不在有效状态，暂不开放预约"
                    "CLINIC_NOT_FOUND" -> "该诊所已退出合作，请返回目录重新选择"
                    "DOCTOR_NOT_AFFILIATED" -> "该医师未在此机构备案，请重新选择"
                    "SERVICE_OUT_OF_SCOPE" -> "该服务超出诊所执业范围，不能预约"
                    else -> "预约失败：${e.message ?: "请检查网络后重试"}"
                }
                toast(msg)
            }
        }
    }

    FsScaffold(
        header = {
            A73ClinicHeroSection(clinic, bookable, onBack)
            FsNavChrome("app/clinics/{id}", title = clinic.name)
            FsSectionTabs("app/clinics/{id}", onNavigate)
        },
        bottomBar = {
            if (bookable) {
                // Shown only when bookable; the tap runs submitBooking.
                A73ClinicSubmitSection(
                    selectedService, selectedDate, selectedTime, submitting, canSubmit
                ) { submitBooking() }
            }
        }
    ) {
        if (!bookable) {
            // The remaining sections still render for a clinic that cannot be booked.
            A73ClinicClosedSection(clinic)
        }

        A73ClinicLicenseSection(clinic)
        A73ClinicTierSection(clinic, split, onNavigate)
        A73ClinicDoctorSection(clinic, bookable, selectedDoctorId) { selectedDoctorId = it }
        A73ClinicEnvironmentSection()
        A73ClinicServiceSection(services, bookable, selectedService) { selectedService = it }
        // onRetry bumps reloadTick, which re-runs the LaunchedEffect above.
        A73ClinicSlotSection(
            certOk = bookable, loading = slotsLoading, days = slotDays, loadError = slotsError,
            selectedDate = selectedDate, selectedTime = selectedTime,
            onRetry = { reloadTick += 1 },
            onSelectDate = { selectedDate = it }, onSelectTime = { selectedTime = it }
        )
        // The detail text is assembled from the registry's current status; the extra sentence is
        // appended only when that status is Red.
        FsFoundationPriorityNotice(
            title = "基础优先",
            headline = "睡眠/基础相关服务优先展示",
            detail = "启动条件：" +
                SleepFoundationRegistry.gateFor(SleepFoundationRegistry.status).summary +
                " 睡眠/基础相关服务优先展示；疾病特异服务不禁止预约，但基础健康未稳定时先咨询专业。" +
                (if (SleepFoundationRegistry.status == SleepFoundationRegistry.FoundationStatus.Red)
                    " 基础健康待改善：先处理基础并转专业评估；仍可提交预约，具体诊疗由医师判断。"
                else ""),
            actions = {
                FsFoundationEntryRow(
                    listOf(
                        "多病种协调" to { onNavigate(R.planRoute("coordination")) },
                        "慢病解析" to { onNavigate("app/conditions") }
                    )
                )
            }
        )
        // Each tap flips consent, and canSubmit follows it.
        A73ClinicConsentSection(clinic, remoteConsent) { remoteConsent = !remoteConsent }

        if (bookable) {
            // Only for a bookable clinic; it opens the same route a successful booking navigates
            // to.
            FsButtonGhost(text = "预约记录可在服务预约查看", onClick = { onNavigate("app/booking") }, modifier = Modifier.fillMaxWidth())
        }
        A73ClinicFollowUpSection(onNavigate)
        Text(
            "示例数据 · 价格与时段为示例信息 · 真实服务由持证机构提供 · 平台不替代医疗判断",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)
        )
    }
}
