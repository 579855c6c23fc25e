/*
 * Fixed composable lambdas for the professional system page: a top navigation bar, an intro card
 * body, and the chip row that the card body embeds. The card lambda passes `lambda$_1919517746` as
 * its FlowRow content. It reads that value only when the card is composed, after the object has
 * finished initializing. None of the lambdas takes parameters or holds state, so each one renders
 * the same constant text every time.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/**
 * Each val is one lambda instance created with the object, and every caller shares that instance
 * because nothing outside is captured.
 */
object `ComposableSingletons$ProfessionalScreenKt` {
    // Top navigation bar of the professional system page.
    internal val `lambda$1929501105`: @Composable () -> Unit = {
        FsNavChrome(
            route = "app/about?tab={tab}",
            title = "专业体系",
        )
    }

    // One neutral chip per pillar of the professional system.
    internal val `lambda$_1919517746`: @Composable FlowRowScope.() -> Unit = {
        for (value in listOf(
            "理论框架",
            "专业团队与服务",
            "专业流程可视",
            "资质与合规",
            "数据与证据纪律",
        )) {
            // Chips appear in list order, and FlowRow wraps them onto new rows with the 8dp
            // horizontal and vertical gaps set in the card lambda below.
            FsChip(label = value, tone = FsTone.Neutral)
        }
    }

    // Intro section card: what the page answers, the diagnosis disclaimer and the pillar chips.
    @OptIn(ExperimentalLayoutApi::class)
    internal val `lambda$586292947`: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "本页回答：这套体系由什么理论、哪些专业角色、哪些流程要求与合规承诺构成",
            style = FsTheme.type.bodySm,
            color = FsTheme.colors.ink,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = "理论是解释框架，用来组织目标、假设与问题，不构成诊断；诊断只由合作机构的执业医师签署确认。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
            modifier = Modifier.padding(top = 4.dp),
        )
        FlowRow(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = `lambda$_1919517746`,
        )
    }
}
