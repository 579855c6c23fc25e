package com.vellenex.app.ui.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.foundationStatusTone

/**
 * Composable lambda singletons used by the journey prescription sections.
 */
object `ComposableSingletons$A33JourneyPrescriptionSectionsKt` {

    internal val `lambda$-1782496015`: @Composable () -> Unit = {
        FsChip(
            label = "证据 → 处方条目",
            tone = FsTone.Jade,
            mono = true,
        )
    }

    /**
     * Rows render in list order and that order sets the step numbers, so reordering the pairs
     * renumbers every step. The ColumnScope receiver lets the caller's Column stack the steps, the
     * note box and the footer text.
     */
    internal val `lambda$1656782495`: @Composable ColumnScope.() -> Unit = {
        val rows = listOf(
            "证据" to "神/食/境/体 四类资料与观察期；未知保留为未知。",
            "缺什么" to "证据 / 行为 / 环境 / 服务 / 用品五类，先判断缺什么。",
            "三层定位" to "整体状态定目标与负担，关联假设保留待验证推测，具体指标落到具体条目。",
            "资料归类" to "只关联确有依据的那一类，多标签动作只计一次执行。",
            "五法主/协" to "主法与协同法来自批准对应；未建立的法明确写「未建立」。",
            "处方模态" to "运动 / 饮食 / 情志 / 自我穴位 / 针灸 / 监测 / 环境作息 / 医疗。",
            "批准模板" to "只能引用已批准模板与版本；无模板不生成默认值。",
            "起始剂量" to "基线决定起始剂量；基线不足只给最低剂量或延后。",
            "安全筛查" to "运动/饮食/针灸先过禁忌与转诊阈值，再给剂量。",
            "处方条目" to "剂量、时机、频次、疗程、完成证据、停止条件、责任人。",
            "专业审阅 / 签署" to "非医疗条目需专业审阅；针灸/药物须医师本人签署。",
        )
        // Numbered steps; every step but the last ends with a down arrow and a small gap.
        rows.forEachIndexed { i, pair ->
            val (role, explanation) = pair
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // clip comes before background so the fill is cut to the circle; swapping them
                // would paint a square behind the number.
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(FsTheme.colors.brandSoft),
                    contentAlignment = Alignment.Center,
                ) {
                    // The index is zero-based, so adding 1 makes the first step read "1".
                    Text(
                        text = (i + 1).toString(),
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Bold),
                        color = FsTheme.colors.brand,
                    )
                }
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the text column all width left after the badge, which pushes
                // the arrow to the row's end edge. Without it, long explanations could squeeze the
                // arrow out.
                Column(
                    modifier = Modifier
                        .weight(1f),
                ) {
                    Text(
                        text = role,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.ink,
                    )
                    Text(
                        text = explanation,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(.65f),
                    )
                }
                // Uses the same last-index test as the spacer below, so the final step gets
                // neither an arrow nor a trailing gap. With one row, neither appears.
                if (i < rows.size - 1) {
                    Text(
                        text = "↓",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(.25f),
                    )
                }
            }
            // A 4dp gap separates consecutive steps only; the last step sits directly above the
            // note box.
            if (i < rows.size - 1) Spacer(Modifier.height(4.dp))
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.goldSoft.copy(alpha = .7f))
                .border(1.dp, FsTheme.colors.gold.copy(alpha = .3f), RoundedCornerShape(FsTheme.shape.card))
                .padding(10.dp),
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = "医疗分支（单独标注）",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.goldDeep,
                )
                Text(
                    text = "针灸/药物只能引用医师签署模板；未签署时标「待专业签署」，不展示可执行穴位/药味；五法不生成或修改穴位、药物、剂量。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(.65f),
                )
            }
        }
        Text(
            text = "语言模型不得自由生成处方内容；AI 助手只能解释已有处方、提醒、识别障碍与转介。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(.45f),
        )
    }

    /**
     * The label and tone both come from SleepFoundationRegistry, so the chip's text and color
     * always describe the same status.
     */
    internal val `lambda$1853823892`: @Composable () -> Unit = {
        FsStatusChip(
            SleepFoundationRegistry.statusLabel,
            foundationStatusTone(SleepFoundationRegistry.status),
        )
    }
}
