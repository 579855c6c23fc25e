/*
 * Renders one effect plate from an `Effect24Canon.Plate` as a rounded, bordered card stacked
 * vertically: header row, title, subtitle, full-width image, then, unless compact, the pillar
 * labels with their bullet points and a footer. All colours, type styles, spacing and corner
 * radius come from `FsTheme`. Only the `compact` flag changes which parts are emitted.
 */
package com.vellenex.app.ui.shared

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.content.Effect24Canon

/**
 * 单张效果图卡片的渲染。
 *
 * 单张卡按序依次展开：
 *  1. 头部：编号 + 「示意资料 · 非疗效承诺」;
 *  2. 名称 + 副标题;
 *  3. 效果图（按整卡宽等比缩放）;
 *  4. 仅非 [compact] 时，追加各段标签与要点，以及页底说明。
 *
 * @param compact true 时只显示头部、名称、副标题与效果图。
 */
@Composable
fun Effect24PlateCard(
    plate: Effect24Canon.Plate,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first in the chain, so it wraps the whole card. `clip` sits
    // before `background` so the fill follows the rounded corners. `padding` comes last, which
    // insets the content inside the border. `spacedBy` puts a `sm` gap between every child.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        // 头部：编号 + 示意资料 · 非疗效承诺
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The page number is left-padded to two digits, so page 3 shows as "03". `padStart`
            // never truncates, so page 100 stays "100".
            Text(
                text = "效果图第 ${plate.page.toString().padStart(2, '0')} 页",
                color = FsTheme.colors.brand,
                style = FsTheme.type.captionXs,
            )
            // `SpaceBetween` pushes this fixed disclaimer to the right edge. Like the footer, it
            // uses the faintest ink alpha of 0.40.
            Text(
                text = "示意资料 · 非疗效承诺",
                color = FsTheme.colors.inkA(0.40f),
                style = FsTheme.type.captionXs,
            )
        }
        // The title is the only line in full-strength ink. It is also reused as the image's
        // content description.
        Text(
            text = plate.title,
            color = FsTheme.colors.ink,
            style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
        )
        // The subtitle and the bullet points share 0.55 alpha, which sits between the labels at
        // 0.75 and the disclaimer at 0.40.
        Text(
            text = plate.subtitle,
            color = FsTheme.colors.inkA(0.55f),
            style = FsTheme.type.captionXs,
        )
        // 效果图主体（按整卡宽等比缩放）。
        Image(
            painter = painterResource(plate.drawable),
            contentDescription = plate.title,
            contentScale = ContentScale.FillWidth,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(12.dp)),
        )
        // When `compact` is true, nothing is emitted below the image and no placeholder takes its
        // space.
        if (!compact) {
            // 每段：标签 → 要点
            plate.pillars.forEach { pillar ->
                Text(
                    text = pillar.label,
                    color = FsTheme.colors.inkA(0.75f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    modifier = Modifier.padding(top = 4.dp),
                )
                // Each point gets a "· " prefix. A pillar with no points shows only its label, and
                // an empty `pillars` list leaves just the footer.
                pillar.points.forEach { line ->
                    Text(
                        text = "· $line",
                        color = FsTheme.colors.inkA(0.55f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
            // 页底说明
            Text(
                text = plate.footer,
                color = FsTheme.colors.inkA(0.40f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }
}
