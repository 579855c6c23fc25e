/*
 * Renders the herbal tea section of the mall as a section card. The current city is read from
 * OpenCityStore, and its "herbal_tea" capability only switches the chip label and the caption
 * text. A horizontally scrolling row then shows the SKUs that HerbalTeaEngine recommends for its
 * default state. Tapping a card calls onOpenTea with that SKU's id, while the chip and the bottom
 * link call it with null. Card prices are turned from fen into display strings by yuanFen.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.city.OpenCityStore
import com.vellenex.app.data.herbs.HerbalTeaCatalog
import com.vellenex.app.data.herbs.HerbalTeaEngine

/**
 * 商城内嵌「凉茶定制」板块：推荐单品挂靠到配方详情，主入口为完整凉茶定制页。
 */
@Composable
fun MallHerbalTeaSection(
    onOpenTea: (productId: String?) -> Unit,
) {
    val context = LocalContext.current
    // This runs on every recomposition, always before OpenCityStore.current is read on the next
    // line.
    OpenCityStore.init(context)
    // collectAsState makes this section recompose whenever the current city changes, so the
    // capability check below stays in step with it.
    val city by OpenCityStore.current.collectAsState()
    // The flag only changes the texts shown; every tap still calls onOpenTea whether or not the
    // capability is present.
    val herbalEnabled = city.capabilities.contains("herbal_tea")

    // remember has no keys, so the list is computed once while the section stays in composition
    // and is not refreshed when the city changes.
    val recommended = remember { HerbalTeaEngine.recommend(HerbalTeaEngine.defaultState(), 4) }

    FsSectionCard(
        title = "大湾区 · 凉茶定制",
        trailing = {
            FsChip(
                text = if (herbalEnabled) "去定制" else "先看看",
                tone = FsTone.Jade,
                onClick = { onOpenTea(null) },
                selected = true,
            )
        },
    ) {
        Text(
            text = if (herbalEnabled) {
                "说清哪里不舒服，按证候给你配；代煎到家或配方颗粒自冲。"
            } else {
                "当前城市暂未开通代煎 / 颗粒；可先看配方与参数。"
            },
            color = FsTheme.colors.inkA(0.55f),
            style = FsTheme.type.captionXs,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            recommended.forEach { sku ->
                val shape = RoundedCornerShape(FsTheme.shape.card)
                // Each card has a fixed width, so cards beyond the screen width are reached by the
                // row's horizontal scroll.
                Column(
                    modifier = Modifier
                        .width(168.dp)
                        .clip(shape)
                        .background(FsTheme.colors.cardAlt)
                        .border(1.dp, FsTheme.colors.hairline, shape)
                        .clickable { onOpenTea(sku.id) }
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = sku.nature,
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                    Text(
                        text = sku.name,
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = sku.vernacular,
                        color = FsTheme.colors.inkA(0.50f),
                        style = FsTheme.type.captionXs,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The card shows the decoction price as the starting price, for example
                    // priceFenDecoction 1500 reads "¥15 起 · 代煎".
                    Text(
                        text = "${yuanFen(sku.priceFenDecoction)} 起 · 代煎",
                        color = FsTheme.colors.brand,
                        style = FsTheme.type.captionXs,
                    )
                }
            }
        }
        // The count is taken from the full catalog, not from the recommended list above.
        Text(
            text = "查看全部 ${HerbalTeaCatalog.skus.size} 个配方与参数 →",
            modifier = Modifier.clickable { onOpenTea(null) },
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs,
        )
    }
}

/**
 * Converts fen to yuan text: whole yuan drop the decimals (1500 becomes "¥15"), anything else
 * keeps two decimals via a float division (1250 becomes "¥12.50").
 */
private fun yuanFen(fen: Int): String {
    return if (fen % 100 == 0) "¥${fen / 100}" else "¥%.2f".format(fen / 100.0f)
}
