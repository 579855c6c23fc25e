/*
 * Two composable empty-state cards explain why no recommendation is shown, and each offers one
 * full-width navigation button. Neither navigates itself: each passes a route string to the
 * caller's onOpen callback. The no-basis card picks its text and route by whether reason is null,
 * and the follow-up card by whether goalDisease is null.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.tcm.TcmDisease

/** 无推荐依据 → 引导选择关注目标或建档补资料。 */
@Composable
fun A47NoBasisSection(reason: String?, available: Int, required: Int, onOpen: (String) -> Unit) {
    FsSectionCard("暂不生成推荐") {
        // A null reason selects the no-goal wording; otherwise available and required are shown as
        // a fraction such as 2/5.
        Text(
            if (reason == null) "尚未确认关注目标或建立案卷。推荐依据必须是你的解读结果与 神/食/境/体 四类资料的待补项；缺少数据时不推荐商品或服务。"
            else "尚无可用证据（必需最小集 $available/$required）。缺失只限制对应判断；平台不在缺少数据时推荐商品或服务，补齐后再生成。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
        )
        Box(Modifier.fillMaxWidth().padding(top = FsTheme.space.sm), contentAlignment = Alignment.Center) {
            // A non-null reason routes to onboarding to fill in records; a null one routes to goal
            // selection.
            FsButtonPrimary(if (reason == null) "先选择关注目标" else "去建档补资料",
                onClick = { onOpen(if (reason == null) "app/goal" else "app/onboarding") }, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** C 级慢病 → 随访协同说明（无套餐）。 */
@Composable
fun A47FollowUpOnlySection(goalDisease: TcmDisease?, onOpen: (String) -> Unit) {
    FsSectionCard("随访协同 · 不推荐套餐") {
        Text(
            if (goalDisease != null) "当前关注病种「${goalDisease.name}」以随访协同为主：以专科复查与症状记录为主，本次不推荐套餐，也不承诺病灶变化。"
            else "C 级病种以随访协同为主：平台只提供记录、症状管理与就医导航，本次不推荐套餐，也不承诺病灶变化。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
        )
        // With a disease, the route is built from its id; without one, it falls back to the
        // conditions catalog.
        FsButtonGhost(if (goalDisease != null) "查看随访计划" else "浏览慢病目录",
            onClick = { onOpen(if (goalDisease != null) R.conditionRoute(goalDisease.id) else "app/conditions") },
            modifier = Modifier.fillMaxWidth())
    }
}
