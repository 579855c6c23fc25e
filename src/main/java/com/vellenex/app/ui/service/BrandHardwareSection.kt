/*
 * Renders a brand hardware showcase section with Compose layouts. BrandHardwareSection stacks
 * three parts: a section card, a title row, and a horizontally scrollable row of fixed-width
 * device cards built from the DEVICES list. The card's body is the intro text followed by the
 * brandHardwareSectionContent lambda, which adds a numbered five-step strip and a closing note.
 * Each BrandDevice supplies an image resource, a name, a description and an rd flag that decides
 * whether a badge is overlaid on its image. The caller's BringIntoViewRequester is attached to the
 * outer column, so the whole section can be scrolled into view from elsewhere.
 */
package com.vellenex.app.ui.service

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.R
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard

/**
 * 神觉察·物理 AI 与慢病稳态管理。
 * 手机端：心电戒指 V80 / 脑电眼罩两张设备卡，横向滑动浏览。
 */
private data class BrandDevice(
    val key: String,
    val name: String,
    @DrawableRes val img: Int,
    val desc: String,
    val rd: Boolean,
)

/**
 * The requester is created and owned by the caller, and this function only attaches it. A request
 * made on it targets the full column: the card, the title row and the device row together.
 */
@Composable
fun BrandHardwareSection(requester: BringIntoViewRequester) {
    /**
     * The requester modifier sits on this outer column rather than on the card, so bringing it
     * into view covers every child below as well.
     */
    Column(
        modifier = Modifier.bringIntoViewRequester(requester),
    ) {
        FsSectionCard(
            "神觉察 · 物理 AI 与慢病稳态管理",
        ) {
            Text("全本地建模 · 不依赖联网大模型 —— 精力与慢病预警皆由本机离线运算，隐私友好；生理模型的诞生，离不开硬件传感器的稳定输入（与荣耀活动追踪配套）。")
            // The lambda has a ColumnScope receiver, so this call compiles only inside a content
            // block that provides ColumnScope. Its step strip and note appear after the intro
            // text.
            brandHardwareSectionContent()
        }
        // 标题 + 轻提示
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp, vertical = FsTheme.space.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the heading all leftover width, which keeps the hint text pinned to
            // the row's right end.
            Text("四大智能硬件", style = FsTheme.type.headingSm, color = FsTheme.colors.ink, modifier = Modifier.weight(1f))
            Text("横向滑动查看", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
        // 设备卡横向滚动区 —— 单排横向滑动
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md),
            verticalAlignment = Alignment.Top,
        ) {
            // One card is made per DEVICES entry, in list order. Each card is fixed at 176dp wide,
            // so once the cards plus md spacing exceed the screen width, horizontalScroll lets the
            // user swipe.
            DEVICES.forEach { d ->
                Column(
                    modifier = Modifier
                        .width(176.dp)
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(FsTheme.colors.card)
                        .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                        .padding(FsTheme.space.md),
                ) {
                    // Box stacks its children, and the later badge draws on top of the image.
                    Box {
                        // ContentScale.Crop fills the full width by 128dp area and cuts off
                        // whatever part of the picture overflows it.
                        Image(
                            painter = painterResource(d.img),
                            contentDescription = d.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(128.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(12.dp)),
                            contentScale = ContentScale.Crop,
                        )
                        // The badge appears only when rd is true, which in DEVICES is the mask
                        // entry alone.
                        if (d.rd) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(6.dp)
                                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                                    .background(FsTheme.colors.gold.copy(alpha = 0.9f))
                                    .padding(horizontal = 8.dp, vertical = 2.dp),
                            ) {
                                Text("研发规划", color = FsTheme.colors.onBrandText, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
                            }
                        }
                    }
                    // The name sits sm spacing below the image, in a semibold weight so it reads
                    // above the description.
                    Text(
                        d.name,
                        modifier = Modifier.padding(top = FsTheme.space.sm),
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    )
                    // The description uses a lighter ink alpha, 0.65, so it stays visually below
                    // the name.
                    Text(
                        d.desc,
                        modifier = Modifier.padding(top = 4.dp),
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
        }
    }
}

/**
 * The order of this list is the order of the cards on screen. Adding an entry adds another
 * swipeable card.
 */
private val DEVICES =
    listOf(
        BrandDevice(
            "ring",
            "心电戒指 V80",
            R.drawable.ring,
            "全天候觉察主终端 · 心电代谢趋势 · 慢病稳态管理的核心证据入口",
            false,
        ),
        BrandDevice(
            "mask",
            "脑电眼罩",
            R.drawable.mask,
            "睡眠 / 脑电观察方向（研发预留，能力待验证）",
            true,
        ),
    )

/** Hardware overview section card content. */
internal val brandHardwareSectionContent: @Composable ColumnScope.() -> Unit = {
    Text(
        "戒指持续觉察，神论三层负责理解，四位一体校验证据，五法协同落到今天。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.6f)
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // forEachIndexed gives a zero-based i. Every step column gets weight 1f, so the five
        // columns split the row width equally after the four 4dp gaps.
        listOf("终端觉察", "神论三层", "四位一体", "五法协同", "稳态重建").forEachIndexed { i, step ->
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(FsTheme.colors.cardAlt)
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // The label shows i + 1, so the first step displays 1 and the fifth displays 5.
                Text(
                    "${i + 1}",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.brand
                )
                // maxLines = 1 keeps each label on one line. A label too long for its fifth of the
                // width is cut off rather than wrapped.
                Text(
                    step,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                    maxLines = 1
                )
            }
        }
    }
    Text(
        "当前主线：心电戒指 V80；脑电眼罩为研发预留，验证前不展示采集能力。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f)
    )
}
