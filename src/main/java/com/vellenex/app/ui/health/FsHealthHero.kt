package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsHeroTopRow

// FsHealthHero — 监测类页面的首屏卡:HeroTopRow(返回 + eyebrow + 右侧槽位) + 大标题 + 副文。
// trailing 通常放连接状态 / 数据来源 chip。
@Composable
fun FsHealthHero(
    eyebrow: String,
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    FsHeroCard {
        FsHeroTopRow(eyebrow = eyebrow, onClick = onBack, trailing = trailing)
        Text(
            text = title,
            color = FsTheme.colors.onBrandText,
            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
        )
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
                style = FsTheme.type.caption,
            )
        }
    }
}
