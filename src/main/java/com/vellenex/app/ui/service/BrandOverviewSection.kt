/*
 * Brand overview screens built in Jetpack Compose. BrandIntroSection puts the shared
 * brandOverviewSectionContent lambda inside an FsSectionCard. BrandPanoramaSection stacks a title
 * row, an InfoFigure image, a guide caption and a button that forwards clicks to the caller.
 * InfoFigure is the reusable image block with a small caption row underneath, and it holds no
 * state of its own.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

@Composable
fun BrandIntroSection() {
    // The card gets the shared ColumnScope lambda instead of an inline block, so the intro content
    // is defined once, in brandOverviewSectionContent.
    FsSectionCard(content = brandOverviewSectionContent)
}

@Composable
fun BrandPanoramaSection(onExploreHardware: () -> Unit) {
    FsSectionCard {
        // Giving the title weight(1f) lets it take all the space the status chip leaves, so a long
        // title wraps instead of pushing the chip out of the row.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "青禾超级智能健康产品全景",
                style = FsTheme.type.headingSm,
                color = FsTheme.colors.ink,
                modifier = Modifier.weight(1f)
            )
            FsStatusChip("示意大图", tone = FsTone.Gold)
        }
        InfoFigure(
            iconRes = com.vellenex.app.R.drawable.panorama,
            desc = "青禾超级智能健康产品全景"
        )
        // Modifier order matters here: the first padding is an outer margin outside the rounded
        // background, and the last padding insets the text inside it.
        Text(
            "导览：四大智能硬件 → 系统层 → 慢病稳态套餐层 → 功能食品供应链 → 核心价值链",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.cardAlt)
                .padding(10.dp)
        )
        // The button does not navigate by itself; it only calls the caller's onExploreHardware.
        FsButtonGhost(
            "看四大智能硬件",
            onClick = onExploreHardware,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
        )
    }
}

@Composable
fun InfoFigure(iconRes: Int, desc: String, extra: String? = null) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // FillWidth scales the image to the full width and keeps its aspect ratio. The clip and
        // the border use the same 12dp shape, so the border follows the rounded corners.
        Image(
            painter = androidx.compose.ui.res.painterResource(iconRes),
            contentDescription = desc,
            contentScale = androidx.compose.ui.layout.ContentScale.FillWidth,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(12.dp))
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text("示意资料", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            // With extra null, the row shows only the fixed label. Otherwise the weighted Spacer
            // pushes extra to the right edge.
            if (extra != null) {
                Spacer(Modifier.weight(1f))
                Text(text = extra, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            }
        }
    }
}

/** Product overview section card content. */
internal val brandOverviewSectionContent: @Composable ColumnScope.() -> Unit = {
    Text(
        "本页回答：星河社是什么、产品与技术架构、商业与合规边界",
        style = FsTheme.type.bodySm,
        color = FsTheme.colors.ink,
        fontWeight = FontWeight.SemiBold
    )
    Text(
        "一句话：以智能硬件采集数据，用平台架构与运营循环承接服务；本页图片为产品规划与示意资料，商业内容非承诺。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.65f),
        modifier = Modifier.padding(top = 4.dp)
    )
    FlowRow(
        modifier = Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // There are six fixed labels, each drawn as a neutral chip. FlowRow moves chips onto a new
        // line when the width runs out and keeps 8dp gaps in both directions.
        listOf("产品全景", "四大智能硬件", "平台架构", "运营循环", "融资路径", "品牌信息").forEach { label ->
            FsChip(label = label, tone = FsTone.Neutral)
        }
    }
}
