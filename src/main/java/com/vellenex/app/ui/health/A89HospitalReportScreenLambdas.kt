/*
 * Provides the hospital report screen's building blocks as composable values: navigation chrome, a
 * hero card with a title and disclaimer, and an empty-state caption. HospitalReportHeroCard hands
 * HospitalReportHeroBody to FsHeroCard as its content.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.ui.FsHeroCard

internal val HospitalReportHeroBody: @Composable
    ColumnScope.() -> Unit = {
    val style = FsTheme
        .type.displaySm.copy(
            fontWeight = FontWeight
                .Bold
        )
    Text(
        "医院报告",
        style = style,
        color = FsTheme.colors.onBrandText
    )
    val captionXs = FsTheme
        .type.captionXs
    Text(
        "来自合作医院的检验检查与诊断报告，仅供复诊参考；以医院原件为准。",
        style = captionXs,
        color = FsTheme.colors.onBrandText.copy(
            alpha = 0.8f
        )
    )
}

internal val HospitalReportHeroCard: @Composable
    () -> Unit = {
    FsHeroCard(
        true,
        content = HospitalReportHeroBody
    )
}

/**
 * The concatenated route resolves to "app/health/hospital-report", and its title matches the hero
 * heading.
 */
internal val HospitalReportNavChrome: @Composable
    () -> Unit = {
    FsNavChrome(
        route = "app/health/hospital-" +
            "report",
        title = "医院报告"
    )
}

/**
 * This empty-state caption uses the same muted 0.65 ink alpha as other captions, unlike the hero
 * texts, which use onBrandText.
 */
internal val HospitalReportEmptyBody: @Composable
    ColumnScope.() -> Unit = {
    val captionXs = FsTheme
        .type.captionXs
    Text(
        "完成医院对接或授权后，报告会显示在这里。平台不会用本地记录替代医院报告。",
        style = captionXs,
        color = FsTheme.colors.inkA(0.65f)
    )
}
