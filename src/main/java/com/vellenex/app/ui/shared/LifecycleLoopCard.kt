/*
 * Renders a lifecycle overview card from a LifecycleLoopSnapshot. A horizontally scrollable strip
 * shows every entry of LifecycleStep.all in list order, each styled by whether it is the
 * snapshot's current step, in its completed set, or neither. Below the strip, a tappable banner
 * shows the current step's title and hint. The card only reads the snapshot and hands a route
 * string out through onNavigate. The only state it holds is the strip's scroll position.
 */
package com.vellenex.app.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.domain.care.LifecycleLoopSnapshot
import com.vellenex.app.domain.care.LifecycleStep

/**
 * “患者全生命周期”总览卡：横向列出全部生命周期步骤，标出已完成与当前步骤，
 * 并在底部给出当前步骤的引导，点击跳转到当前步骤的路由。
 *
 * @param isServiceFlow 仅影响卡片标题：true =「服务全流程」；false =「稳态重建服务全流程」。
 */
@Composable
fun LifecycleLoopCard(
    snapshot: LifecycleLoopSnapshot,
    onNavigate: (String) -> Unit,
    isServiceFlow: Boolean = false,
) {
    // The trailing slot shows snapshot.progressLabel exactly as supplied; the card computes no
    // progress of its own from the completed set.
    FsSectionCard(
        title = if (isServiceFlow) "服务全流程" else "稳态重建服务全流程",
        trailing = {
            Text(
                snapshot.progressLabel,
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.brandDark,
            )
        },
        content = {
            Text(
                "对应效果图「患者全生命周期」：自管可走完；改善套餐为可选升级。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.55f),
            )

            // 一条可横滑的主线：每步画小圆点加短标签，步间轻连线；
            // 整条套 horizontalScroll，窄屏时不把右端结点挤没。
            val scroll = rememberScrollState()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(scroll)
                    .padding(top = 10.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each iteration emits a step column and, except after LONGTERM, one connector.
                // The strip therefore holds a column for every step plus the connectors between
                // them.
                LifecycleStep.all.forEach { step ->
                    val done = step in snapshot.completed
                    // Membership and currency are checked independently, so a step can be both
                    // completed and current.
                    val isCurrent = step == snapshot.current
                    // Current is tested first, so it wins over done. A step that is both current
                    // and completed gets goldDeep, not brand.
                    val dotColor = when {
                        isCurrent -> FsTheme.colors.goldDeep
                        done -> FsTheme.colors.brand
                        else -> FsTheme.colors.hairline
                    }
                    // The 40 dp minimum width keeps every column at least that wide, however short
                    // its label, so dots stay evenly spaced.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top,
                        modifier = Modifier.widthIn(min = 40.dp),
                    ) {
                        // The current step's dot is 12 dp against 9 dp for the others. This makes
                        // it stand out even when it is already completed.
                        Box(
                            modifier = Modifier
                                .size(if (isCurrent) 12.dp else 9.dp)
                                .clip(CircleShape)
                                .background(dotColor),
                        )
                        // Labels are held to one line with an ellipsis, so a long shortLabel
                        // widens its column instead of growing taller.
                        Text(
                            step.shortLabel,
                            style = FsTheme.type.captionXs.copy(
                                fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Normal,
                            ),
                            color = when {
                                // Text emphasis follows the same precedence as the dot: full ink
                                // for current, 65% alpha for done, 35% otherwise.
                                isCurrent -> FsTheme.colors.ink
                                done -> FsTheme.colors.inkA(0.65f)
                                else -> FsTheme.colors.inkA(0.35f)
                            },
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                    // 步间轻连线（最后一步之后不画）
                    if (step != LifecycleStep.LONGTERM) {
                        // The connector box is 15 dp tall (14 dp padding plus the 1 dp line) and
                        // is centered in the row. The line therefore sits about 7 dp above the
                        // row's center, toward the dots rather than the labels.
                        Box(
                            modifier = Modifier
                                .padding(bottom = 14.dp)
                                .height(1.dp)
                                .weight(1f, fill = false)
                                .fillMaxWidth(0.04f)
                                .background(FsTheme.colors.hairline),
                        )
                    }
                }
            }

            // 当前步骤的引导：点击跳转到当前步骤的路由。
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(FsTheme.colors.brandSoft.copy(alpha = 0.55f))
                    .clickable { onNavigate(snapshot.current.route) }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 gives the title and hint all the width the CTA text leaves. The CTA
                // keeps its natural size, and the hint is ellipsized instead.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        snapshot.current.title,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.ink,
                    )
                    Text(
                        snapshot.current.hint,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.6f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The CTA text is only a label. Tapping anywhere on the banner calls onNavigate
                // with snapshot.current.route, so the destination comes from the current step, not
                // from nextCta.
                Text(
                    "${snapshot.nextCta} ›",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.brandDark,
                )
            }
        }
    )
}
