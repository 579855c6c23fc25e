/*
 * Holds reusable composable lambdas for the lab document recognition screen: a two-line hero
 * title, a hero card built from it, the screen's navigation chrome and a disclaimer caption.
 * heroCardPreview passes heroCardTitle to FsHeroCard as its content, so the title block renders
 * inside that card. Each lambda is an object property, so every caller shares one instance.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.ui.FsHeroCard

object ComposableSingletonsA94LabVisionScreen {

    /**
     * Needs a ColumnScope receiver, which heroCardPreview gets by handing this lambda to
     * FsHeroCard.
     */
    val heroCardTitle: @Composable ColumnScope.() -> Unit = top@{
        val fsFontWeight = FontWeight.SemiBold
        val fsType = FsTheme.type.displaySm.copy(fontWeight = fsFontWeight)
        Text(
            "检查单据识别",
            color = FsTheme.colors.onBrandText,
            style = fsType
        )
        val fsTypeAlpha = FsTheme.type.captionXs
        Text(
            "拍照或选图 → 自动分项识别 → 你确认后保存；未印刷的数值不会编造。",
            color = kotlin.run {
                // The caption uses the title's brand text color at 80% opacity, so it reads as
                // secondary to the title.
                FsTheme.colors.onBrandText.copy(alpha = 0.8f)
            },
            style = fsTypeAlpha
        )
        Unit
    }

    val heroCardPreview: @Composable () -> Unit = top@{
        FsHeroCard(true, heroCardTitle)
        Unit
    }

    val labVisionNavChrome: @Composable () -> Unit = top@{
        FsNavChrome(
            route = "app/health/lab-vision",
            title = "检查单据识别"
        )
        Unit
    }

    val sectionCardContent: @Composable ColumnScope.() -> Unit = top@{
        val fsTypeAlpha = FsTheme.type.captionXs
        val fsInkAlpha = kotlin.run {
            FsTheme.colors.inkA(0.55f)
        }
        // Full width lets the disclaimer wrap across the whole card instead of sizing to its text.
        Text(
            "识别≠确诊；与戒指趋势分列展示。医院系统 同步报告仍以医院原件为准（见医院报告页）。",
            modifier = Modifier
                .fillMaxWidth(1.0f),
            color = fsInkAlpha,
            style = fsTypeAlpha
        )
        Unit
    }
}
