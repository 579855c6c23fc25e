/*
 * Renders the home screen's chronic-condition entry card, picking one of three messages and one
 * full-width button from the caller's flags. The caller supplies the count and the red-flag state
 * and owns navigation; the card only passes a route string to onNavigate.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard

@Composable
fun A03HomeChronicEntrySection(
    chronicConditionCount: Int,
    isRedFlag: Boolean,
    onNavigate: (String) -> Unit,
) {
    FsSectionCard(title = "慢病逆转管理 · 自管入口") {
        // The red flag is checked first, so it wins even when conditions are followed: isRedFlag
        // true with a count of 3 still shows the referral prompt.
        when {
            isRedFlag -> {
                Text(
                    "安全提示优先。先完成专业评估；慢病方向可浏览，但暂不开放个性化任务或加量建议。",
                    color = FsTheme.colors.inkA(0.72f),
                    style = FsTheme.type.bodySm,
                )
                FsButtonPrimary(
                    "先完成专业评估",
                    { onNavigate("app/referral") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Only an exact zero reaches this branch; every other count falls through to else.
            chronicConditionCount == 0 -> {
                Text(
                    "选一个想管理的慢病方向，查看计划并记录行动。关注不等于确诊。",
                    color = FsTheme.colors.inkA(0.72f),
                    style = FsTheme.type.bodySm,
                )
                FsButtonPrimary(
                    "选择慢病方向",
                    { onNavigate("app/conditions") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            else -> {
                // The count is shown exactly as passed, so 2 gives "已关注 2 个方向".
                Text(
                    "已关注 $chronicConditionCount 个方向。继续查看自管计划、每日行动与复评记录；平台不替代医生诊疗。",
                    color = FsTheme.colors.inkA(0.72f),
                    style = FsTheme.type.bodySm,
                )
                FsButtonPrimary(
                    "查看慢病自管计划",
                    { onNavigate("app/chronic") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
