package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme

/**
 * 设备设置页（监测 / 其他 / 关于 / 更多设置）共用的行与卡片：卡片本身不留内边距，
 * 每一行自带左右 lg 边距，行间用 [DividerLine] 分隔。
 */

/** 设备设置卡：圆角白底 + 细边框，行贴边排列。 */
@Composable
internal fun MonitorCard(content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(FsTheme.shape.card)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, shape),
        content = content,
    )
}

/** 卡内行间分隔线（与行同样缩进）。 */
@Composable
internal fun DividerLine() {
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = FsTheme.space.lg),
        thickness = 1.dp,
        color = FsTheme.colors.hairline,
    )
}

/** 说明卡：信息图标 + 说明文字（状态提示、无设备 / 断开提示）。 */
@Composable
internal fun NoticeCard(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.infoSoft.copy(alpha = 0.7f))
            .padding(horizontal = FsTheme.space.lg, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(14.dp).padding(top = 2.dp),
            tint = FsTheme.colors.info,
        )
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            color = FsTheme.colors.info,
        )
    }
}

/** 可点的操作行：标题 + 说明 + 右箭头，整行为点击区。 */
@Composable
internal fun OtherRow(title: String, desc: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = FsTheme.space.lg, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = FsTheme.type.body, color = FsTheme.colors.ink)
            Text(desc, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
        Icon(
            imageVector = Icons.Default.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.inkA(0.25f),
        )
    }
}

/** 开关行：标题 + 设备端开关。 */
@Composable
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = FsTheme.space.lg, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), style = FsTheme.type.body, color = FsTheme.colors.ink)
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = FsTheme.colors.brand,
            ),
        )
    }
}

/**
 * 监测时间段与间隔行：两段各自可点（时间段 / 间隔编辑）；监测关闭时变灰且不可编辑。
 */
@Composable
internal fun MetaRow(
    range: String,
    intervalMinutes: Int,
    enabled: Boolean,
    onEditTime: () -> Unit,
    onEditInterval: () -> Unit,
) {
    val color = FsTheme.colors.inkA(if (enabled) 0.65f else 0.30f)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = FsTheme.space.lg, end = FsTheme.space.lg, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "时间段 $range",
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(enabled = enabled, onClick = onEditTime)
                .padding(vertical = 4.dp),
            style = FsTheme.type.captionXs,
            color = color,
        )
        Text(
            "间隔 $intervalMinutes 分钟",
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(enabled = enabled, onClick = onEditInterval)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            style = FsTheme.type.captionXs,
            color = color,
        )
    }
}

/** 取值行：标题 + 右侧取值（accent 时用品牌色加粗）+ 右箭头，整行为点击区。 */
@Composable
internal fun ValueRow(label: String, value: String, accent: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = FsTheme.space.lg, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), style = FsTheme.type.body, color = FsTheme.colors.ink)
        Text(
            value,
            style = if (accent) FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium) else FsTheme.type.bodySm,
            color = if (accent) FsTheme.colors.brand else FsTheme.colors.inkA(0.65f),
        )
        Icon(
            imageVector = Icons.Default.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.inkA(0.25f),
        )
    }
}
