/*
 * Draws the quick micro-check card: a progress ring with a phase label, a date stepper limited to
 * the last seven days, a status line, and one action button. Below the card, it can also show a
 * notice bar. The composable holds no state of its own. Every value comes in as a parameter, and
 * every tap goes out through a callback, so the caller must feed back the new selectedDate or
 * phase after onShowHistory, onStartRun or onInterrupt. The same checks on itemCount,
 * connectedDevice and phase decide both the status text and which button appears.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsProgressRing
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import java.time.LocalDate

@Composable
fun MicroCheckProgressSection(
    percent: Int,
    phase: MicroPhase,
    itemCount: Int,
    connectedDevice: String?,
    selectedDate: LocalDate,
    doneCount: Int,
    successCount: Int,
    unobtainedCount: Int,
    unsupportedCount: Int,
    startDisabled: Boolean,
    lastMeasuredAt: Long?,
    onShowHistory: (LocalDate) -> Unit,
    onStartRun: () -> Unit,
    onInterrupt: () -> Unit,
    onOpenMeasure: () -> Unit,
) {
    FsSectionCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            // 左右布局：圆环 + 标题/说明。
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The ring gets percent as a fraction, so 45 becomes 0.45. The same raw percent is
            // printed in the centre without clamping.
            FsProgressRing(
                progress = percent / 100f,
                size = 92.dp,
                stroke = 9.dp,
                trackColor = FsTheme.colors.brandSoft,
                brandColor = FsTheme.colors.gold,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        "$percent%",
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.Bold),
                    )
                    Text(
                        when (phase) {
                            // Any phase other than Running or Done, such as Idle, falls to the
                            // else branch and shows the not-started label.
                            MicroPhase.Running -> "测量中"
                            MicroPhase.Done -> "已完成"
                            else -> "待开始"
                        },
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
            // 右侧：标题 + 一行说明。
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
            ) {
                // 标题行：★ 快速测量。
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Icon(
                        Icons.Default.Star,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = FsTheme.colors.gold,
                    )
                    Text(
                        "快速测量",
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
                Spacer(Modifier.height(4.dp))
                // Read again on every recomposition. The arrows, the return link and the status
                // line all compare against this one value.
                val today = LocalDate.now()
                // 日期：紧凑箭头步进 + 可选日期（近 7 天）。
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Text(
                        "‹",
                        modifier = Modifier
                            .clickable {
                                // Steps back only while selectedDate is later than today minus 6
                                // days, so today minus 6 is the earliest reachable date. For
                                // example, from today-5 the tap goes to today-6, and from today-6
                                // it does nothing. Unlike the forward arrow, this arrow keeps its
                                // colour at the limit.
                                if (selectedDate.isAfter(today.minusDays(6))) {
                                    onShowHistory(selectedDate.minusDays(1))
                                }
                            }
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.numericXs,
                    )
                    // Shows the ISO date with each dash swapped for a slash, giving a
                    // year/month/day form.
                    Text(
                        selectedDate.toString().replace("-", "/"),
                        modifier = Modifier.weight(1f),
                        color = FsTheme.colors.inkA(0.65f),
                        textAlign = TextAlign.Center,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    )
                    Text(
                        "›",
                        modifier = Modifier
                            .clickable {
                                // Steps forward only while selectedDate is before today, so no
                                // future date is ever requested. On today the click handler stays
                                // attached but does nothing.
                                if (selectedDate.isBefore(today)) {
                                    onShowHistory(selectedDate.plusDays(1))
                                }
                            }
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        color = if (selectedDate.isBefore(today)) {
                            FsTheme.colors.inkA(0.65f)
                        } else {
                            FsTheme.colors.inkA(0.2f)
                        },
                        style = FsTheme.type.numericXs,
                    )
                }
                // Shown for any non-today date, and it jumps straight back to today however many
                // days away the selection is.
                if (selectedDate != today) {
                    Text(
                        "回到今天",
                        modifier = Modifier.clickable { onShowHistory(today) },
                        color = FsTheme.colors.brand,
                        style = FsTheme.type.captionXs,
                    )
                }
                Spacer(Modifier.height(8.dp))
                // Branches are tried in order. Zero items wins over every phase, so the device
                // message shows even when phase is Running or Done. A past date while Idle comes
                // before the normal idle estimate.
                val statusText = when {
                    itemCount == 0 -> if (connectedDevice == null) {
                        "未连接真机设备：请先在「测量」页连接设备后重试"
                    } else {
                        "当前设备返回的能力不含任何可测微体检项"
                    }
                    // 选历史日（非今天）且尚未开始 → 提示该日无本机记录，不自动补造
                    phase == MicroPhase.Idle && selectedDate != today ->
                        "该日无本机微体检记录（仅展示真实同步记录，不补造）"
                    // Estimates 30 seconds per item, so 4 items reads as about 120 seconds.
                    phase == MicroPhase.Idle -> "$itemCount 项可测 · 约 ${itemCount * 30} 秒"
                    // doneCount is capped at itemCount, so an extra count shows as 4/4 rather than
                    // 5/4.
                    phase == MicroPhase.Running -> "测量中（${doneCount.coerceAtMost(itemCount)}/$itemCount）"
                    else -> "完成 · 成功 $successCount · 未取得 $unobtainedCount · 不支持 $unsupportedCount"
                }
                Text(
                    statusText,
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        // 主按钮 + 说明同占一行：各 weight(1f) 均分宽度，按钮在左、说明在右。
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            // 上对齐：说明可能折行，用 Top 让按钮与说明上边对齐。
            verticalAlignment = Alignment.Top,
        ) {
            // The button follows the same order as the status text: no items and no device sends
            // the user to the measure page through onOpenMeasure. No items with a device shows a
            // disabled button.
            if (itemCount == 0 && connectedDevice == null) {
                FsButtonPrimary("去连接设备", onOpenMeasure, modifier = Modifier.weight(1f))
            } else if (itemCount == 0) {
                // 已连接但无可测项：按钮置灰，告知当前设备不支持。
                FsButtonPrimary(
                    "当前设备不支持微体检项",
                    {},
                    enabled = false,
                    modifier = Modifier.weight(1f),
                )
            } else if (phase == MicroPhase.Idle) {
                // Start is offered only when Idle with at least one item, and is greyed out while
                // startDisabled is true.
                FsButtonPrimary(
                    "开始快速测量",
                    { onStartRun() },
                    enabled = !startDisabled,
                    modifier = Modifier.weight(1f),
                )
            } else if (phase == MicroPhase.Running) {
                // While Running, the only action is interrupt. As the sole weighted child here,
                // the button takes the full row width.
                FsButtonGhost("中断", { onInterrupt() }, modifier = Modifier.weight(1f))
            } else {
                // Done reuses onStartRun for a fresh run. Here the button and the note each take
                // weight 1f, so they split the row in half.
                FsButtonGhost("重新测量", { onStartRun() }, modifier = Modifier.weight(1f))
                // 告知结果已随设备记录写入本机健康档案，无需重复保存。
                Text(
                    "结果已随设备记录自动写入本机健康档案，无需重复保存。",
                    modifier = Modifier.weight(1f),
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
    }
    // 结果非本次实测时的提示：当天显示上次结果的时间；
    // 非当天显示归属日期 + 记录时间。
    if (lastMeasuredAt != null && phase == MicroPhase.Done) {
        // The notice sits outside the section card, so the caller's layout places it after the
        // card. It appears only for a finished phase with a known timestamp. LocalDate.now() is
        // read again here instead of reusing today, and it picks between the same-day wording and
        // the dated wording.
        val noticeText = if (selectedDate == LocalDate.now()) {
            "以下为上次微体检结果（${formatDateTime(lastMeasuredAt)}），" +
                "不是本次实时测量；点「重新测量」可刷新。"
        } else {
            "以下为 ${selectedDate.toString().replace("-", "/")} 的微体检结果" +
                "（${formatDateTime(lastMeasuredAt)}），不是本次实时测量。"
        }
        // Uses the Gold tone, matching the ring's gold progress colour.
        FsNoticeBar(noticeText, FsTone.Gold)
    }
}
