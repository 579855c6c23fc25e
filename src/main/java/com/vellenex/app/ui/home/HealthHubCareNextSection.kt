/*
 * Renders the health hub's "next steps" card, where each row passes a fixed route string to the
 * caller's onNavigate callback. The function holds no state; hasConditions changes only the header
 * caption, and the caller handles navigation.
 */
package com.vellenex.app.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard

@Composable
fun HealthHubCareNextSection(
    hasConditions: Boolean,
    onNavigate: (String) -> Unit,
) {
        // The action slot's caption depends on hasConditions, while the rows below are the same in
        // both cases.
        FsSectionCard("接下来", action = {
            Text(
                if (hasConditions) "按当前关注的病" else "还没有关注的病",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }) {
            FsListRow("补充资料", "还缺什么、补了会影响哪类判断", showChevron = true, onClick = { onNavigate("app/baseline") })
            FsListRow(
                "去复诊",
                "需要医生判断时再复诊，本页不给诊断",
                showChevron = true,
                onClick = { onNavigate("app/clinical/consult") },
            )
            FsListRow("预约服务", "用已购权益预约，不重复购买", showChevron = true, onClick = { onNavigate("app/booking") })
            FsListRow("看套餐进度", "套餐 · 进度：复盘、选购与医药", showChevron = true, onClick = { onNavigate("app/chronic") })
            // Unlike the other rows, which use literal strings, this route comes from a call.
            FsListRow("匹配慢病套餐", "按稳态与病种先匹配，再对比组合", showChevron = true, onClick = { onNavigate(R.packagesRoute()) })
            FsListRow("拍检查单", "拍完自己确认再保存，和戒指数据分开看", showChevron = true, onClick = { onNavigate("app/health/lab-vision") })
            FsListRow("医院检查报告", "只读查看，不会改动原件", showChevron = true, onClick = { onNavigate("app/health/hospital-report") })
            // A closing caption follows the rows and takes no clicks; it is slightly fainter than
            // the header caption (alpha 0.40 versus 0.45).
            Text(
                "看完昨晚和最近的记录，再决定补资料、复诊或上传检查单。",
                color = FsTheme.colors.inkA(0.40f),
                style = FsTheme.type.captionXs,
            )
        }
}
