/*
 * Holds reusable composable slots for the mall home sections, each stored as a lambda value on a
 * singleton object so callers pass the same instance instead of building a new lambda on every
 * recomposition. Chip slots render a selected FsChip, note slots render muted caption text inside
 * a ColumnScope, and the data-source slot mixes caption text with FsSourceChip items inside a
 * FlowRowScope so they wrap as one paragraph. The bullets slot walks SIX_STEPS and draws one
 * numbered row per entry, then a single outcome note. None of the slots take parameters; every
 * colour and text style comes from FsTheme at composition time.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsTone

/**
 * Shared, capture-free composable slots used by the mall home sections.
 */
object ComposableSingletonsMallHomeSections {

    // Action chip of the archive section card.
    val viewArchiveChipLambda: @Composable () -> Unit = {
        FsChip(label = "查看档案", tone = FsTone.Jade, selected = true)
    }

    // Note under the archive section card.
    val sourceNoteLambda: @Composable ColumnScope.() -> Unit = {
        val fgAlpha = FsTheme.colors.inkA(0.65f)
        val captionXs = FsTheme.type.captionXs
        Text(
            text = "药食同源食材可在此购买；中药饮片与毒性饮片需医师处方与药师审方，不在商城销售。",
            color = fgAlpha,
            style = captionXs,
        )
    }

    // Action chip of the formulary section card.
    val viewFormularyChipLambda: @Composable () -> Unit = {
        FsChip(label = "查看方库", tone = FsTone.Neutral, selected = true)
    }

    // Note under the formulary section card.
    val decoctionNoteLambda: @Composable ColumnScope.() -> Unit = {
        val fgAlpha = FsTheme.colors.inkA(0.65f)
        val captionXs = FsTheme.type.captionXs
        Text(
            text = "按证型与五法整理的经验调理方，仅供理解与选品参考；方剂配伍与剂量须由执业医师确定。",
            color = fgAlpha,
            style = captionXs,
        )
    }

    // Action chip of the brand section card.
    val brandWorldChipLambda: @Composable () -> Unit = {
        FsChip(label = "品牌世界", tone = FsTone.Neutral, selected = true)
    }

    // Note under the brand section card.
    val productionNoteLambda: @Composable ColumnScope.() -> Unit = {
        val fgAlpha = FsTheme.colors.inkA(0.65f)
        val captionXs = FsTheme.type.captionXs
        Text(
            text = "量产仅心电戒指 V80；脑电眼罩为研发预留，尚未量产。",
            color = fgAlpha,
            style = captionXs,
        )
    }

    // Data-source explanation with inline source chips.
    @OptIn(ExperimentalLayoutApi::class)
    val dataSourceFlowLambda: @Composable FlowRowScope.() -> Unit = {
        Text(
            text = "数据源：商品列表 ",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        FsSourceChip(FsDataSource.Mock, "冻结目录")
        Text(
            text = " 为随版本发布的普通商品目录；药品目录单独走药品专区，不在此展示。单品「适配档案」",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        FsSourceChip(FsDataSource.Mock, "冻结档案")
        Text(
            text = " 为已审核发布的路径适配规则：有当前路径结论时展示该结论，无结论时展示单品级结论，两者都没有才标「资料不足」；这些结论只用于核对，不用于推荐排序。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
    }

    /**
     * Decorative leading icon: contentDescription is null, so accessibility services skip it, and
     * it uses the same 45% ink alpha as the step details below.
     */
    val listIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.List,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.inkA(0.45f),
        )
    }

    // Numbered selection steps followed by the outcome note.
    val bullets: @Composable ColumnScope.() -> Unit = {
        for ((step, title, detail) in SIX_STEPS) {
            // Each entry is destructured into three components, and each becomes one row: a
            // numbered badge, a gap, then a title-over-detail column; Row's default top alignment
            // keeps the badge level with the title line.
            Row {
                // clip comes before background so the brand fill is painted as a 20dp circle;
                // swapping the two would paint a square behind the clip.
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(FsTheme.colors.brand),
                    contentAlignment = Alignment.Center,
                ) {
                    // step is shown through toString(), so any component type works; onBrandText
                    // is the colour paired with the brand fill behind it.
                    Text(
                        text = step.toString(),
                        color = FsTheme.colors.onBrandText,
                        style = FsTheme.type.captionXs,
                    )
                }
                // The gap width comes from the theme's md spacing, the same value used as padding
                // in the outcome note box.
                Spacer(Modifier.width(FsTheme.space.md))
                // The column takes the rest of the row width, so long titles or details wrap here
                // rather than pushing the badge.
                Column {
                    // copy keeps every other bodySm attribute and only raises the weight to
                    // Medium, which sets the title apart from its detail.
                    Text(
                        text = title,
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                    )
                    // The detail uses the muted 45% ink alpha and the smallest caption style,
                    // matching the outcome note below.
                    Text(
                        text = detail,
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.cardAlt)
                .padding(FsTheme.space.md),
        ) {
            // Drawn once after the loop, whatever the number of steps; if SIX_STEPS is empty only
            // this note appears. Its box clips before painting the cardAlt background, which gives
            // the rounded corners, and pads after painting, so the padding falls inside the card.
            Text(
                text = "每步输出「已适配 / 待复核 / 不建议 / 资料不足」，并给出理由、未解决条件与无购买替代；药品需由医师根据病情单独开具，不走这里的选品流程。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}
