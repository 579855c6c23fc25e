/*
 * Draws the recommendation area of the health page as three composables, all of which report
 * navigation by passing a route string to the caller's onOpen. A47RailsSection builds two rails,
 * packages and services, from a list of title, glyph, items and route. Each rail shows either an
 * empty-state hint or one RecCard per item, and items are flagged unstable when the foundation
 * status is Yellow. A47DisciplineSection shows a fixed notice about the recommendation rules.
 * A47RailEntrySection adds fixed entry buttons for packages, the mall and medicines.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * 推荐套餐 + 推荐服务两栏。
 * 黄灯时，与基础无关的推荐项以抑制状态展示。
 */
@Composable
internal fun A47RailsSection(
    packagesForDisplay: List<RecItem>,
    servicesForDisplay: List<RecItem>,
    pathwayId: String,
    foundationStatus: SleepFoundationRegistry.FoundationStatus,
    onOpen: (String) -> Unit,
) {
    // Each Triple pairs a rail title and one-character glyph with its items and destination route,
    // so both rails share the same card layout through one forEach.
    listOf(
            Triple("推荐套餐", "套", packagesForDisplay to R.packagesRoute()),
            Triple("推荐服务", "诊", servicesForDisplay to "app/clinical"),
        ).forEach { (title, tag, pair) ->
            val (items, route) = pair
            FsSectionCard(
                title = title,
                action = { FsChip("进入", FsTone.Jade, { onOpen(route) }, true) },
            ) {
                // An empty rail keeps its card and explains the absence instead of disappearing.
                if (items.isEmpty()) {
                    // Wording is picked by comparing the rail's route with R.packagesRoute(). The
                    // other rail's text sends users through revisit, prescription, review and
                    // order.
                    Text(
                        if (route == R.packagesRoute()) "暂无适配套餐；随访协同或不满足基础启动条件时不推疾病套餐。"
                        else "医药须走复诊 → 处方 → 审方 → 购药订单；服务预约见医药。",
                        color = FsTheme.colors.inkA(.45f),
                        style = FsTheme.type.captionXs)
                    FsButtonGhost(if (route == R.packagesRoute()) "浏览套餐" else "打开医药中心", { onOpen(route) },
                        modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
                    )
                } else {
                    items.forEach {
                        // An item is flagged only when status is Yellow and isFoundationRelated
                        // returns false. For example, a Yellow status with an item that is not
                        // foundation-related gives unstable = true, while any other status leaves
                        // every item normal.
                        val suppressedByYellow = foundationStatus == SleepFoundationRegistry.FoundationStatus.Yellow &&
                            !isFoundationRelated(it)
                        RecCard(
                            item = it,
                            glyph = tag,
                            unstable = suppressedByYellow,
                            onOpen = {
                                if (it.kind == "package") {
                                    // Card taps route by item kind, not by rail. A "package" item
                                    // opens the pathway package route with the placeholder
                                    // replaced, so pathwayId "p1" gives "app/packages/pathway/p1".
                                    val targetRoute =
                                        pathwayId?.let {
                                            "app/packages/pathway/{pathway}"
                                                .replace("{pathway}", it)
                                        } ?: R.packagesRoute()
                                    onOpen(targetRoute)
                                } else {
                                    // Any other kind opens the clinical route, even when the card
                                    // sits in the package rail.
                                    onOpen("app/clinical")
                                }
                            },
                        )
                    }
                }
            }
        }
}

/**
 * 推荐纪律说明：
 * 推荐的依据是方案适配规则（不是成交目标）；「还需要补的数据」不是销售需求；
 * 随访协同类不推套餐；可选包含项不默认强制；无合格数据的项标「未知」不编造。
 */
@Composable
internal fun A47DisciplineSection() {
    // Clip precedes background so the soft gold fill follows the rounded corners, with a matching
    // rounded border drawn on top.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft.copy(alpha = .5f))
            .border(
                width = 1.dp,
                color = FsTheme.colors.gold.copy(alpha = .3f),
                shape = RoundedCornerShape(FsTheme.shape.card),
            )
            .padding(FsTheme.space.md),
        verticalAlignment = Alignment.Top,
    ) {
        // A null contentDescription leaves the icon decorative, with the text carrying the
        // meaning.
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.goldDeep,
        )
        Spacer(Modifier.width(FsTheme.space.sm))
        // weight(1f) gives the text whatever width remains after the icon and spacer, so the long
        // notice wraps instead of pushing past the card.
        Text(
            text = "推荐的依据是已批准的方案适配规则（六步匹配），不是成交目标；「还需要补的数据」不是销售需求"
                + "——环境类资料不足时优先给「已有用品可替代」方案；随访协同类不推套餐，只保留随访协同与就医准备；"
                + "可选包含项不默认强制选中；无合格数据的项标「未知」，不编造推荐理由。",
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.goldDeep,
            style = FsTheme.type.captionXs,
        )
    }
}

/** 命令键——仅导航，不直连医药执行；商城是自主选购入口，不由推荐按钮直接加车。 */
@Composable
internal fun A47RailEntrySection(onOpen: (String) -> Unit) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // This primary button always opens the package route, independent of any recommendation.
        FsButtonPrimary("慢病套餐", { onOpen(R.packagesRoute()) }, modifier = Modifier.fillMaxWidth())
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // Both ghost buttons split the row equally. The mall button only opens the mall route and
        // adds nothing to a cart.
        FsButtonGhost("去商城自主选购", { onOpen("app/mall") }, modifier = Modifier.weight(1f))
        FsButtonGhost("药品", { onOpen("app/clinical") }, modifier = Modifier.weight(1f))
    }
}
