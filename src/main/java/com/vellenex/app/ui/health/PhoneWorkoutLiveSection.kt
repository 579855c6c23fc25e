/*
 * Renders the phone-recorded workout as two Compose cards. One is driven by a live
 * PhoneWorkoutState while recording, and the other by a saved PhoneWorkoutRecord after stopping.
 * Neither card keeps state or does work itself: every button only invokes a caller callback, so
 * the caller decides when the workout is paused, resumed or saved. Both cards arrange
 * HealthStatBox tiles in equal-weight rows and format values through the shared pwDuration and
 * pwKm helpers.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.PhoneWorkoutRecord
import com.vellenex.app.domain.PhoneWorkoutState

/**
 * 手机自采运动卡片。
 *
 *  - PhoneWorkoutLiveCard：活跃态 live 卡（计时、流动计数、暂停/恢复/停止 + 端侧局限提示）；
 *  - PhoneWorkoutSummaryCard：展示保存摘要 + “关闭”。
 */
@Composable
fun PhoneWorkoutLiveCard(
    state: PhoneWorkoutState,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onStop: () -> Unit,
) {
    // The type is resolved once and reused for the eyebrow, the speed-versus-pace choice and the
    // type tile, so all three always agree.
    val type = phoneWorkoutType(state.type)
    FsSectionCard(
        eyebrow = type.label,
        trailing = {
            FsStatusChip(
                text = if (state.paused) "已暂停" else "进行中",
                tone = if (state.paused) FsTone.Warn else FsTone.Jade,
            )
        },
    ) {
        // 大号计时
        Text(pwDuration(state.elapsedSec), style = FsTheme.type.numericHero, color = FsTheme.colors.ink)
        Spacer(Modifier.height(FsTheme.space.sm))
        // 流动数字网格
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        ) {
            HealthStatBox("距离", "${pwKm(state.distanceM)} km", Modifier.weight(1f))
            // Only the "ride" key gets speed via pwSpeed. Every other key gets pace via pwPace,
            // and the tile title switches with it.
            HealthStatBox(
                if (type.key == "ride") "速度" else "配速",
                if (type.key == "ride") pwSpeed(state) else pwPace(state),
                Modifier.weight(1f),
            )
            // A step count of zero or less shows a dash instead of a number. The summary card
            // applies the same rule to record.steps.
            HealthStatBox("步数", if (state.steps > 0) "${state.steps}" else "—", Modifier.weight(1f))
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        ) {
            // toInt truncates toward zero, so 152.9 kcal displays as "152 千卡". The summary card
            // formats calories the same way.
            HealthStatBox("卡路里（估算）", "${state.caloriesKcal.toInt()} 千卡", Modifier.weight(1f))
            HealthStatBox("运动类型", type.label, Modifier.weight(1f))
        }
        Spacer(Modifier.height(FsTheme.space.md))
        // Exactly one of resume or pause is shown, chosen by the same paused flag as the status
        // chip. The stop button below appears in both states.
        if (state.paused) {
            FsButtonPrimary(
                label = "继续运动",
                onClick = onResume,
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            FsButtonGhost(
                label = "暂停",
                onClick = onPause,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonGhost(
            label = "结束并保存",
            onClick = onStop,
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            "屏幕关闭后由前台服务继续记录；定位精度受环境影响，隧道 / 楼宇间可能缺失轨迹点。",
            modifier = Modifier.padding(top = FsTheme.space.sm),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}

@Composable
fun PhoneWorkoutSummaryCard(
    record: PhoneWorkoutRecord,
    onClose: () -> Unit,
) {
    FsSectionCard(
        eyebrow = "本次运动已保存",
        trailing = { FsStatusChip(text = "已保存", tone = FsTone.Jade) },
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        ) {
            // The saved durationSec goes through the same pwDuration formatter as the live
            // elapsedSec, so live and saved times read alike.
            HealthStatBox("时长", pwDuration(record.durationSec), Modifier.weight(1f))
            HealthStatBox("距离", "${pwKm(record.distanceM)} km", Modifier.weight(1f))
            HealthStatBox("步数", if (record.steps > 0) "${record.steps}" else "—", Modifier.weight(1f))
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        ) {
            HealthStatBox("卡路里（估算）", "${record.caloriesKcal.toInt()} 千卡", Modifier.weight(1f))
            // The type label is looked up through phoneWorkoutType here too, so it matches the
            // label the live card showed.
            HealthStatBox("类型", phoneWorkoutType(record.type).label, Modifier.weight(1f))
        }
        Spacer(Modifier.height(FsTheme.space.md))
        // Close is the only action on this card; dismissing it is left entirely to the onClose
        // callback.
        FsButtonGhost(label = "关闭", onClick = onClose, modifier = Modifier.fillMaxWidth())
    }
}
