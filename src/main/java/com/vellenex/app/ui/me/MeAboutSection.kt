/*
 * Builds the "Me" page's about section from shared design components, with no data of its own
 * beyond one open/closed flag. That flag ties the entry row and the sheet together: the row only
 * sets it, and the sheet's dismissal and each sheet row clear it. Navigation is left entirely to
 * the caller through the five callbacks.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard

/**
 * 「我的」页的「了解福顺堂」分区：卡片内一行入口，点击后打开底部面板；
 * 面板内五项点击时先收起面板，再交由对应回调跳转。
 */
@Composable
fun MeAboutSection(
    onOpenSteadyFrameworks: () -> Unit,
    onOpenProfessional: () -> Unit,
    onOpenDisclosure: () -> Unit,
    onOpenBrand: () -> Unit,
    onOpenWhy: () -> Unit,
) {
    // Held with remember rather than rememberSaveable, so the sheet survives recomposition but
    // comes back closed after the state is recreated, such as on a configuration change.
    var aboutOpen by remember { mutableStateOf(false) }
    FsGroupLabel("了解福顺堂")
    FsSectionCard {
        Column {
            FsListRow(
                title = "了解福顺堂",
                subtitle = "四框架怎么用 · 专业体系 · 机构公示 · 品牌世界 · 为什么是福顺堂",
                leading = { Text("📘") },
                showChevron = true,
                onClick = { aboutOpen = true },
            )
        }
    }

    // The sheet's visibility comes only from aboutOpen, so onDismiss has to reset the flag;
    // otherwise visible would stay true after a dismiss.
    FsBottomSheet(
        visible = aboutOpen,
        onDismiss = { aboutOpen = false },
        title = "了解福顺堂",
    ) {
        // The flag is cleared before the callback runs, so if this screen is still composed when
        // the user returns, the sheet is already closed.
        FsListRow(
            title = "四框架怎么用",
            subtitle = "神论三层 / 四位一体 / 五法协同 / 稳态重建 · 逐页白话解释",
            showChevron = true,
            onClick = { aboutOpen = false; onOpenSteadyFrameworks() },
        )
        FsListRow(
            title = "专业体系",
            subtitle = "理论框架 · 专业团队 · 合规承诺",
            showChevron = true,
            onClick = { aboutOpen = false; onOpenProfessional() },
        )
        FsListRow(
            title = "机构信息公示",
            subtitle = "主体资质 · 服务能力 · 价格（公开）",
            showChevron = true,
            onClick = { aboutOpen = false; onOpenDisclosure() },
        )
        FsListRow(
            title = "品牌世界",
            subtitle = "产品全景 · 平台架构 · 品牌信息",
            showChevron = true,
            onClick = { aboutOpen = false; onOpenBrand() },
        )
        // Last of the five rows; the dimmed caption after it is drawn inside the same sheet, using
        // 45% ink alpha and small top padding.
        FsListRow(
            title = "为什么是福顺堂",
            subtitle = "平台定位 · 四条差异化主张与证据",
            showChevron = true,
            onClick = { aboutOpen = false; onOpenWhy() },
        )
        // 四框架属日常使用说明，保留在「今日」；其余四项已合并为同一页的四个页签，不再各占一个入口。
        Text(
            text = "四框架属于日常使用说明，保留在「今日」；其余四项已合并为同一页的四个页签，不再各占一个入口。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = FsTheme.space.sm),
        )
    }
}
