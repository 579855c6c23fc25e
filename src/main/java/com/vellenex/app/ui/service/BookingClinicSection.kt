/*
 * Renders the clinic booking area of the service screen as two Compose sections, one listing
 * existing appointments and one linking to the clinic directory. Neither section loads or keeps
 * data itself: the appointment list, the error text and the loading flag come from the caller.
 * Every user action leaves through a callback, whether reload, reschedule, navigation or choosing
 * a cancel target. The one exception is the cancel request itself, which runs in the caller's
 * coroutine scope through ClinicBookingStore once the caller invokes the callback stored in the
 * CancelTarget.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.api.ApiError
import com.vellenex.app.api.AppointmentDto
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.booking.ClinicBookingStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Lists the user's clinic appointments with cancel, reschedule and post-visit shortcuts. */
@Composable
fun ClinicAppointmentsSection(
    appointments: List<AppointmentDto>, errorMessage: String?, loading: Boolean,
    api: VellenexApi, scope: CoroutineScope, toast: (String) -> Unit,
    onReload: () -> Unit, onReschedule: (AppointmentDto) -> Unit, onNavigate: (String) -> Unit, onCancelTarget: (CancelTarget) -> Unit,
) {
    // The subtitle counts the list as passed in, so three appointments read as "3 条" even when
    // some are cancelled or completed.
    FsSectionCard("诊所预约", subtitle = { Text(appointments.size.toString() + " 条 · 实时号源", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) }) {
        if (appointments.isEmpty()) {
            // An empty list shows the retry path only when an error is present and loading has
            // finished. While a load is still running, the plain empty-state hint shows even if an
            // old error message remains.
            if (errorMessage != null && !loading) {
                Text("预约记录加载失败：$errorMessage；本页暂不显示列表，可重试。", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
                Spacer(Modifier.height(8.dp)); FsButtonGhost("重新加载预约", { onReload() }, Modifier.fillMaxWidth())
            } else {
                Text("还没有诊所预约。进入诊所详情，选择执业范围内服务与可预约时段后提交，会出现在这里。",
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
        }
        // Nothing is added after the empty-state block, so an empty list renders only the message
        // and the loop draws no rows.
        appointments.forEach { dto ->
            Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(FsTheme.colors.card)
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(12.dp)).padding(FsTheme.space.md)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(dto.clinicName + " · " + dto.serviceName, modifier = Modifier.weight(1f), color = FsTheme.colors.ink, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                    FsStatusChip(clinicStatusLabel(dto.status), clinicStatusTone(dto.status))
                }
                // A null doctorName falls back to a placeholder label instead of printing "null"
                // in the date line.
                Text(dto.date + " " + dto.time + " · " + (dto.doctorName ?: "待分配"), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                if (dto.rescheduledFrom != null) Text("由 " + dto.rescheduledFrom + " 改期", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                // Cancel and reschedule appear only for the "booked" and "checked_in" statuses.
                // The front-desk check-in note inside this block is limited to "booked".
                if (dto.status == "booked" || dto.status == "checked_in") {
                    if (dto.status == "booked") Text("到店后由诊所前台核验签到，签到状态由机构回写；本页不代替机构签到。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Tapping does not cancel straight away. It hands the caller a
                        // CancelTarget holding a label, a "date time" string and a callback. The
                        // cancel request runs only if that callback is later invoked.
                        Row(modifier = Modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.inkA(0.05f))
                            .clickable { onCancelTarget(CancelTarget(dto.clinicName + " · " + dto.serviceName, dto.date + " " + dto.time) {
                                // The request is launched in the caller-supplied scope, so it is
                                // tied to that scope's lifetime rather than to this composable.
                                scope.launch { val result = ClinicBookingStore.cancel(api, dto.appointmentId, "用户取消")
                                    if (result.isSuccess) toast("已取消：" + dto.clinicName + " " + dto.date + " " + dto.time)
                                    // A failure whose ApiError code is CANCEL_WINDOW_PASSED gets a
                                    // dedicated message about the cancellation window. Any other
                                    // error shows its message, or a generic retry hint when the
                                    // message is null. Neither the success branch nor the failure
                                    // branch calls onReload.
                                    result.exceptionOrNull()?.let { e ->
                                        toast(if ((e as? ApiError)?.code == "CANCEL_WINDOW_PASSED") "距开始不足可取消时间，请联系客服或诊所" else "取消失败：" + (e.message ?: "请稍后重试")) } } }) }.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Close, null, Modifier.size(12.dp), FsTheme.colors.inkA(0.45f)); Spacer(Modifier.width(2.dp))
                            Text("取消", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                        }
                        // Reschedule passes the whole AppointmentDto up to the caller, which
                        // decides how to change the booking.
                        Row(modifier = Modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.inkA(0.05f))
                            .clickable { onReschedule(dto) }.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.DateRange, null, Modifier.size(12.dp), FsTheme.colors.inkA(0.45f)); Spacer(Modifier.width(2.dp))
                            Text("改期", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                        }
                    }
                }
                // Completed visits get shortcuts to the prescription and medication routes instead
                // of cancel or reschedule actions.
                if (dto.status == "completed") {
                    Text("治疗记录由机构写入、用户端只读；本次就诊的处方与用药随记录回流。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        FsButtonGhost("查看处方", { onNavigate("app/clinical/rx") }, Modifier.weight(1f))
                        FsButtonGhost("我的用药", { onNavigate("app/medication") }, Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * Shows a static entry card: the two qualification chips are fixed and always selected, and the
 * only interaction is navigating to the clinic directory route.
 */
@Composable
fun ClinicEntrySection(onNavigate: (String) -> Unit) {
    FsSectionCard("中医诊所预约", subtitle = {}) {
        Text("可先选择具备相应服务能力的诊所，再在诊所详情中选择服务、医师与时段，并阅读知情同意与取消规则。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            FsChip("证照有效", FsTone.Jade, selected = true); FsChip("能力匹配", FsTone.Jade, selected = true)
        }
        FsButtonGhost("查看中医诊所目录", { onNavigate("app/clinics") }, Modifier.fillMaxWidth())
    }
}
