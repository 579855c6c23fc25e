/*
 * Builds three stacked Compose sections for an intro screen: a static brand header, a list of
 * positioning claims read from MockPositioning, and a horizontally scrolling strip of hardware
 * tiles. None of them holds state except the strip's scroll position. Taps are handed back to the
 * caller through onOpenWhy and onOpenBrand, and the sections never navigate themselves. Each
 * section pads 24dp on both sides, so the sections line up when a parent column stacks them.
 */
package com.vellenex.app.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.R
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.mock.MockPositioning

@Composable
fun A01BrandSection() {
    // Takes no parameters and draws only fixed content. Its 32dp top padding is larger than the
    // 24dp and 20dp of the sections below it.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(top = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Clip and border use the same 24dp rounded shape, so the outline follows the clipped
        // corners instead of drawing a square edge over them.
        Box(
            modifier = Modifier
                .size(96.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(Color.White.copy(alpha = 0.95f))
                .border(1.dp, Color.White.copy(alpha = 0.15f), RoundedCornerShape(24.dp)),
            contentAlignment = Alignment.Center
        ) {
            // The image fills the whole 96dp box with ContentScale.Crop, so artwork of a different
            // aspect ratio is trimmed rather than letterboxed inside the rounded square.
            Image(
                painter = painterResource(R.drawable.logo_mark),
                contentDescription = "康悦 AI电商",
                modifier = Modifier.size(96.dp),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(Modifier.height(20.dp))
        Text("康悦 AI电商", color = Color.White, style = FsTheme.type.display)
        Spacer(Modifier.height(8.dp))
        // The texts are ranked by white alpha: title at full opacity, subtitle at 0.6, body line
        // at 0.85, footnote at 0.5.
        Text(
            "稳态健康 AI 电商平台",
            color = Color.White.copy(alpha = 0.6f),
            textAlign = TextAlign.Center, style = FsTheme.type.caption
        )
        Spacer(Modifier.height(16.dp))
        Text(
            "把散在各处的健康数据，\n变成一条可追责的服务链。",
            color = Color.White.copy(alpha = 0.85f),
            textAlign = TextAlign.Center, style = FsTheme.type.bodySm
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "市面上不缺健康 App、不缺穿戴设备、不缺体检报告——缺的是把它们串成一条「有责任人、有证据、有复盘」的服务链。",
            color = Color.White.copy(alpha = 0.5f),
            textAlign = TextAlign.Center, style = FsTheme.type.captionXs
        )
    }
}

/* ========== SECTION 2 · 平台定位 ========== */

@Composable
fun A01ClaimsSection(onOpenWhy: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(top = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // One card per claim. Every card receives the same onOpenWhy, so all claims lead to one
        // destination whichever is tapped. With an empty list, only the link row below is drawn.
        MockPositioning.items.forEach { claim ->
            FsGlassCard(onOpenWhy) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Gold left accent bar
                    Box(modifier = Modifier.width(1.dp).height(16.dp).clip(RoundedCornerShape(2.dp)).background(FsTheme.colors.gold))
                    // weight(1f) gives the headline all width left over after the bar and arrow,
                    // so a long headline wraps rather than pushing the arrow off the card.
                    Text(claim.headline, color = Color.White, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), modifier = Modifier.weight(1f))
                    // The contentDescription is null, so the arrow is treated as decorative and
                    // skipped by accessibility services.
                    Icon(Icons.Default.KeyboardArrowRight, null, Modifier.size(12.dp), tint = Color.White.copy(alpha = 0.35f))
                }
                Text(claim.claim, color = Color.White.copy(alpha = 0.55f), style = FsTheme.type.captionXs, modifier = Modifier.padding(start = 12.dp, top = 4.dp))
            }
        }
        // clickable comes before padding in the chain, so the 2dp top padding falls inside the tap
        // area.
        Row(
            modifier = Modifier.clickable(onClick = onOpenWhy).padding(top = 2.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {
            Text("了解平台完整定位", color = FsTheme.colors.gold.copy(alpha = 0.8f), style = FsTheme.type.captionXs)
            Icon(Icons.Default.KeyboardArrowRight, null, Modifier.size(12.dp), tint = FsTheme.colors.gold.copy(alpha = 0.8f))
        }
    }
}

/* ========== SECTION 3 · 四大智能硬件速览 ========== */

@Composable
fun A01HardwareSection(hardware: List<Triple<String, String, Boolean>>, onOpenBrand: () -> Unit) {
    // Each Triple is read as icon key, display name, and a flag that marks the device as
    // conceptual.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(top = 20.dp)) {
        // The header row and every tile below all call the same onOpenBrand.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenBrand),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
        ) {
            Text("四大智能硬件", color = Color.White.copy(alpha = 0.8f), style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold), modifier = Modifier.weight(1f))
            Text("了解产品全景", color = FsTheme.colors.gold.copy(alpha = 0.8f), style = FsTheme.type.captionXs)
            Icon(Icons.Default.KeyboardArrowRight, null, Modifier.size(12.dp), tint = FsTheme.colors.gold.copy(alpha = 0.8f))
        }
        Spacer(Modifier.height(8.dp))
        // rememberScrollState keeps the scroll offset across recompositions. At 76dp per tile plus
        // 8dp gaps, four tiles need 4×76 + 3×8 = 328dp before the row has to scroll.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Destructures each Triple in order, so swapping fields at the call site silently
            // mislabels tiles.
            hardware.forEach { (iconKey, name, conceptual) ->
                Column(
                    modifier = Modifier.width(76.dp).clip(RoundedCornerShape(12.dp)).background(Color.White.copy(alpha = 0.06f))
                        .border(1.dp, Color.White.copy(alpha = 0.15f), RoundedCornerShape(12.dp))
                        .clickable(onClick = onOpenBrand),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Device icon placeholder box (64dp)
                    Box(
                        modifier = Modifier.fillMaxWidth().height(64.dp).background(Color.White.copy(alpha = 0.06f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // Only "bracelet", "mask" and "ring" are matched exactly. Any other key,
                        // including a typo or an empty string, falls through to the glasses label.
                        val iconLabel = when (iconKey) { "bracelet" -> "手链"; "mask" -> "眼罩"; "ring" -> "戒指"; else -> "眼镜" }
                        Text(iconLabel, color = Color.White.copy(alpha = 0.55f), style = FsTheme.type.caption)
                        // Box stacks its children, so when conceptual is true the badge overlays
                        // the top-end corner of the label area instead of taking extra space.
                        if (conceptual) {
                            // padding(4dp) comes before clip, so it acts as a margin from the box
                            // edge. The later horizontal and vertical padding sits inside the gold
                            // background and shapes the pill.
                            Box(modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.gold.copy(alpha = 0.9f)).padding(horizontal = 8.dp, vertical = 1.dp), contentAlignment = Alignment.TopStart) {
                                Text("研发规划", color = Color.White, style = FsTheme.type.captionXs)
                            }
                        }
                    }
                    // The name sits under the 64dp icon area and is limited by the tile's 76dp
                    // width.
                    Text(name, color = Color.White.copy(alpha = 0.7f), style = FsTheme.type.captionXs, modifier = Modifier.padding(vertical = 4.dp))
                }
            }
        }
        // The footnote is drawn every time, whether or not any tile in the list is flagged
        // conceptual.
        Text(
            "眼罩/眼镜为研发规划原型，相关能力待研发验证，不因宣传图默认存在。",
            modifier = Modifier.padding(top = 4.dp),
            color = Color.White.copy(alpha = 0.35f), style = FsTheme.type.captionXs
        )
    }
}
