package com.vellenex.app.ui.demo

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.demo.DemoState
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/** 理论讲解线：开关打开时按站列出讲解词，点站卡进入对应页面。 */
@Composable
fun InvestorDemoTheorySection(theoryNav: Boolean, theoryScripts: List<String>, onOpenRoute: (String) -> Unit) {
    FsGroupLabel("理论讲解线 · ${THEORY_STOPS.size} 站", if (theoryNav) "已开启" else "已关闭")
    FsSectionCard(
        title = "理论讲解导航",
        trailing = {
            FsChip(
                text = if (theoryNav) "关闭" else "开启",
                tone = if (theoryNav) FsTone.Gold else FsTone.Neutral,
                onClick = { DemoState.toggleTheoryNav() },
                compact = true,
            )
        },
    ) {
        Text(
            "开启后按站讲解理论主线；讲解词可在下方讲稿中修改。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
    }
    if (!theoryNav) return
    THEORY_STOPS.forEachIndexed { i, stop ->
        FsSectionCard(
            title = "${stop.index}. ${stop.title}",
            onClick = { onOpenRoute(stop.route) },
        ) {
            // 讲稿为空时回退到该站默认讲解词。
            Text(theoryScripts.getOrNull(i)?.ifBlank { null } ?: stop.talk, style = FsTheme.type.body, color = FsTheme.colors.ink)
            Text(stop.route, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.brand)
        }
    }
}
