/*
 * Renders a scrolling explainer page on steady-state rebuilding for chronic disease, made of
 * stacked cards. Every tappable element hands a fixed route string to the caller's onNavigate, and
 * the screen keeps no state of its own apart from its scroll position. GuideCard, FrameworkEntry
 * and MiniLink share one card look: clip, background, then border, all with the same rounded
 * shape. bookCredits and prefaceSection are composable lambdas passed to GuideCard as its body, so
 * their texts stack inside that card's Column.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Watch
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.data.content.Effect24Canon
import com.vellenex.app.data.content.TheoryBookIndex
import com.vellenex.app.ui.shared.Effect24PlateCard

/**
 * 慢病·稳态重建科普页：讲明《中医现代化慢病逆转治疗学》的三大理论框架
 * （神论三层 / 四位一体 / 五法协同），并给出进入各框架详解与套餐进度的入口。
 */
@Composable
fun ChronicGuideScreen(onNavigate: (String) -> Unit) {
    // The bottom padding comes after verticalScroll, so it is added to the scrolled content. The
    // last line can therefore scroll 88 dp past the bottom edge instead of stopping flush against
    // it.
    Column(
        Modifier.fillMaxSize().background(FsTheme.colors.paper)
            .verticalScroll(rememberScrollState())
            .padding(bottom = 88.dp),
    ) {
        FsNavChrome("app/chronic/guide", title = "科普 · 通识")
        // spacedBy puts one md gap between every child of this column. Padding inside a card adds
        // to that gap; it does not replace it.
        Column(
            Modifier.padding(horizontal = FsTheme.space.pageH),
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.md),
        ) {
            Text("科普 · 通识", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
            Text("《中医现代化慢病逆转治疗学》", color = FsTheme.colors.ink, style = FsTheme.type.heading)
            Text("以神论三层、四位一体、五法协同实现稳态重建", color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.caption)
            // bookCredits matches GuideCard's body type, so it is passed directly and invoked
            // inside the card's Column.
            GuideCard(bookCredits)
            GuideCard(prefaceSection)

            // —— 核心模型
            GuideCard {
                Text("核心模型", style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
            }
            Text("核心模型图 · 摘自 示例工作室_24张统一效果图_顺序版.pdf",
                color = FsTheme.colors.inkA(0.40f), style = FsTheme.type.captionXs)
            Effect24PlateCard(Effect24Canon.MODEL)

            // —— 三大框架要点
            GuideCard {
                Text(
                    "神论三层：总神、轴分神、五脏藏神。四位一体：人文神识、饮食脾意、环境肺魄、生理生化。五法协同：安神、解郁、开窍、定志、养正。",
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.caption,
                )
            }

            // 三个框架入口图卡：点击进入各框架详解页。
            Text("三大框架详解 · 效果图 06–08", color = FsTheme.colors.inkA(0.40f), style = FsTheme.type.captionXs)
            // Each entry's onClick captures onNavigate with its own fixed route. These routes sit
            // under app/steady, while this screen is registered under app/chronic.
            FrameworkEntry(
                plate = Effect24Canon.LAYERS,
                icon = Icons.Default.Layers,
                title = "神论三层",
                tag = "总神 · 轴分神 · 五脏藏神",
                description = "神明则生 · 轴顺则和 · 脏和则安",
                onClick = { onNavigate("app/steady/layers") },
            )
            FrameworkEntry(
                plate = Effect24Canon.HDEB,
                icon = Icons.Default.FavoriteBorder,
                title = "四位一体",
                tag = "人文神识 · 饮食脾意 · 环境肺魄 · 生理生化",
                description = "天人合一 · 系统协同 · 整体观 · 动态平衡",
                onClick = { onNavigate("app/steady/hdeb") },
            )
            FrameworkEntry(
                plate = Effect24Canon.METHODS,
                icon = Icons.Default.AutoAwesome,
                title = "五法协同",
                tag = "安神 · 解郁 · 开窍 · 定志 · 养正",
                description = "从单一干预走向系统稳态重建",
                onClick = { onNavigate("app/steady/methods") },
            )

            // —— 稳态重建（进度入口见套餐页）
            GuideCard {
                // SpaceBetween pushes the icon and title group to the left edge and the progress
                // link to the right edge.
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Route, null, Modifier.size(14.dp), tint = FsTheme.colors.brand)
                        Text("稳态重建", style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
                    }
                    // Only this link text is clickable, not the whole card. FrameworkEntry is
                    // different: there the entire card takes the tap.
                    Text("看套餐进度 ›", modifier = Modifier.clickable { onNavigate("app/chronic") },
                        color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
                }
                Text(
                    "稳态重建的内涵就是神论三层、四位一体、五法协同：以神论整体识人，以四位一体察可干预域，以五法配置跨域行动，从而推进由较不利病理状态向较佳、较稳定状态转变。",
                    modifier = Modifier.padding(top = 8.dp),
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                Text(
                    "由病理状态向较佳稳态回归，仅是理解慢病改善过程的一种系统性表述，不能替代具体病种的控制、缓解、复发和预后标准。其推进依托神论三层、四位一体、五法协同，而非另立第四套框架。",
                    modifier = Modifier.padding(top = 6.dp),
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }

            // —— 延伸入口：戒指证据（健康数据）+ 科普中心
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(FsTheme.space.sm), Alignment.Top) {
                // weight(1f) on both links splits the row width, minus the sm gap, into two equal
                // halves. Alignment.Top keeps both cards aligned at the top if one label wraps to
                // more lines.
                MiniLink(Icons.Default.Watch, "戒指证据", Modifier.weight(1f)) { onNavigate("app/health") }
                MiniLink(Icons.AutoMirrored.Filled.MenuBook, "科普·理论与标准", Modifier.weight(1f)) { onNavigate("app/knowledge") }
            }

            Text("图文摘自效果图 05–08；边界与出处以已出版理论书为准。本页不作疗效承诺。",
                color = FsTheme.colors.inkA(0.35f), style = FsTheme.type.captionXs)
        }
    }
}

/**
 * clip runs before background so the fill follows the rounded corners. The border reuses the same
 * shape, and padding comes last so the body sits inset inside the border.
 */
@Composable
private fun GuideCard(
    body: @Composable () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
    ) {
        body()
    }
}

/**
 * clickable comes after clip, so the touch ripple stays within the rounded shape. The card has no
 * padding of its own, so the image reaches both edges, and each text section adds its own md
 * inset.
 */
@Composable
private fun FrameworkEntry(
    plate: Effect24Canon.Plate,
    icon: ImageVector,
    title: String,
    tag: String,
    description: String,
    onClick: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .clickable(onClick = onClick),
    ) {
        // FillWidth scales the plate to the card's width and keeps its aspect ratio, so the image
        // height follows from the drawable.
        Image(
            painter = painterResource(plate.drawable),
            contentDescription = plate.title,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth,
        )
        // padStart pads the page number to two digits: page 6 shows as "06", while page 12 or any
        // longer number is left unchanged.
        Text(
            text = "效果图第 ${plate.page.toString().padStart(2, '0')} 页 · ${plate.title}",
            modifier = Modifier.padding(horizontal = FsTheme.space.md, vertical = 6.dp),
            color = FsTheme.colors.inkA(0.40f),
            style = FsTheme.type.captionXs,
        )
        Row(
            Modifier.fillMaxWidth().padding(start = FsTheme.space.md, end = FsTheme.space.md, bottom = FsTheme.space.md),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The modifier order sets the look. The icon is sized to 36 dp, clipped to a circle
            // and filled with brandSoft at 45% alpha. The 8 dp padding then leaves 20 dp for the
            // glyph.
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.size(36.dp)
                    .clip(CircleShape)
                    .background(FsTheme.colors.brandSoft.copy(alpha = 0.45f))
                    .padding(8.dp),
                tint = FsTheme.colors.brand,
            )
            // weight(1f) gives this column whatever width is left after the 36 dp icon and the 12
            // dp gap. Long tags therefore wrap instead of pushing past the card.
            Column(Modifier.weight(1f)) {
                Text(title, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
                Text(tag, color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
                Text(description, modifier = Modifier.padding(top = 4.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                // This line is plain text with no click handler; a tap on it reaches the
                // card-level onClick.
                Text("展开图中要点 ›", modifier = Modifier.padding(top = 6.dp), color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
            }
        }
    }
}

/**
 * The caller's modifier is applied first, so the Row's weight sets the width. clickable comes
 * before padding, so the padded area is tappable too.
 */
@Composable
private fun MiniLink(vector: ImageVector, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .clickable(onClick = onClick)
            .padding(FsTheme.space.md),
    ) {
        Icon(vector, null, tint = FsTheme.colors.brand, modifier = Modifier.size(16.dp))
        Text(label, modifier = Modifier.padding(top = 8.dp), style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
    }
}

/**
 * This is a composable lambda value, not a function, and its internal visibility lets other files
 * in the module reuse it. It emits two Texts with no container, so their layout comes from
 * wherever it is invoked; here GuideCard's Column stacks them.
 */
internal val bookCredits: @Composable () -> Unit = {
  Text(
      "澳门已出版 · 主编张明、李华 · ISBN 978-99996-965-0-0",
      color = FsTheme.colors.inkA(0.5f),
      style = FsTheme.type.captionXs,
  )
  Text(
      "本书内容主要用于学术讨论、专业教学与临床思路交流，不替代个体化诊疗意见。",
      modifier = Modifier.padding(top = 6.dp),
      color = FsTheme.colors.inkA(0.45f),
      style = FsTheme.type.captionXs,
  )
}

/**
 * The first two texts are fixed. The third reads TheoryBookIndex.shangSummary each time this
 * lambda composes, so this card shows whatever that value holds.
 */
internal val prefaceSection: @Composable () -> Unit = {
    Text(
        text = "前言 · 全书路径",
        color = FsTheme.colors.brand,
        style = FsTheme.type.captionXs,
    )
    Text(
        text = "以神论三层回答「如何整体识人」；以四位一体回答「失衡发生于哪些可干预域」；以五法协同回答「如何配置跨域行动」；稳态重建为同一工程的结局环节，不是四套平行理论。",
        modifier = Modifier.padding(top = 6.dp),
        color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs,
    )
    Text(
        text = TheoryBookIndex.shangSummary,
        modifier = Modifier.padding(top = 8.dp),
        color = FsTheme.colors.inkA(0.5f),
        style = FsTheme.type.captionXs,
    )
}
