/*
 * Lays out the support rules block in three parts. First comes a brand-tinted warning panel on
 * refund and after-sales limits, then a risk-toned banner on emergency and safety incidents, then
 * a full-width risk-coloured button. The button only forwards taps to onP0, and the caller decides
 * what follows.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGateBanner
import com.vellenex.app.core.ui.FsTone

@Composable
internal fun A20SupportRulesSection(onP0: () -> Unit) {
    // clip comes before background, so the tint is cut to the rounded card shape. The border
    // reuses that shape at 20% brand alpha. padding comes last, so it insets the content inside
    // the tinted area.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandTint)
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md + 2.dp),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // The row aligns children to the top. The 2dp top padding drops the 16dp icon down to line
        // it up with the first line of text.
        Icon(Icons.Default.Warning, null, Modifier.size(16.dp).padding(top = 2.dp), tint = FsTheme.colors.brand)
        Text(
            "退款不撤销已发生的医疗事实；未定义售后政策的包含项不能销售。不统一套「七天无理由」，也不笼统以「药品不退」拒绝质量处理。",
            color = FsTheme.colors.brandDark, style = FsTheme.type.captionXs,
        )
    }

    // The banner pairs state the scope, which is serious medication, quality or data-leak leads,
    // and the response, which is immediate routing without waiting for after-sales approval.
    FsGateBanner(
        "紧急与安全事件",
        listOf(
            "适用" to "严重用药/质量/资料泄露线索，需立即路由当班专业",
            "响应" to "立即路由，按已批准紧急预案处理，不等待售后审批",
        ),
        FsTone.Risk,
    )
    // 立即提交紧急工单按钮
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.control))
            .background(FsTheme.colors.risk)
            .clickable { onP0() }
            .padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
    ) {
        // In this row, clickable comes before padding. The tap area therefore covers the whole red
        // surface, including its 20dp by 8dp padding.
        Icon(Icons.Default.Warning, null, Modifier.size(16.dp), tint = FsTheme.colors.onBrandText)
        Spacer(Modifier.width(8.dp))
        Text("立即提交紧急工单", color = FsTheme.colors.onBrandText, style = FsTheme.type.captionXs, fontWeight = FontWeight.Medium)
    }
}
