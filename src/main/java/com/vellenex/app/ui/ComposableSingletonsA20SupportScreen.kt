package com.vellenex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.ui.FsHeroCard

// 售后与工单页面：顶部主视觉卡片与导航栏。
internal val lambda608999371: @Composable () -> Unit = {
    FsHeroCard(true, lambda2109269238)
    FsNavChrome("app/support", title = "\u552e\u540e\u4e0e\u5de5\u5355")
}

// 主视觉卡片内容：标题与说明文字。
internal val lambda2109269238: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "\u552e\u540e\u4e0e\u5de5\u5355",
        color = FsTheme.colors.onBrandText,
        style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
    )
    Text(
        text = "\u4e00\u4e2a\u603b\u5165\u53e3\u53d7\u7406\u5168\u90e8\u670d\u52a1\u4e8b\u9879 \u00b7 \u54cd\u5e94\u65f6\u9650\u6309\u670d\u52a1\u76ee\u6807\u5206\u7ea7",
        color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
        style = FsTheme.type.captionXs,
    )
}
