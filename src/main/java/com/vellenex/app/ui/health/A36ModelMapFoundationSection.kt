/*
 * Supplies three stateless composables for the model map's foundation area: a status card with
 * fixed advisory text, a titled section card for the foundation edges, and a padded footnote. None
 * of them takes parameters, so every piece of text they show is constant.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.ui.prescriptions.FsFoundationStatusCard

// 睡眠基础状态卡。
@Composable
fun A36SleepFoundationCard() {
    FsFoundationStatusCard {
        Text("建议 按 T-Diabetes 生成 健康收益/风险提示/养护周期/复核周期，医生签发昼夜节律复核单 → 印「插入睡眠管理基础入口卡片」",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
    }
}

// 基础 → 四条路径 · 依赖边与启动条件。
@Composable
fun A36FoundationEdgesSection() {
    FsSectionCard(
        "基础 → 四条路径 · 依赖边与启动条件",
        trailing = {},
        content = {},
    )
}

// 模型点说明脚注。
@Composable
fun A36ModelMapFootnote() {
    // Horizontal padding uses the theme's xs spacing token, and no vertical padding is added.
    Text("说明：模型点集为「已批准对应」的呈现（无对应不输出假定结论）；同一对象在不同慢病路径中的差异见各单品适配档案（商城/药品专区）与套餐页稀疏矩阵。",
        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
        modifier = Modifier.padding(horizontal = FsTheme.space.xs))
}
