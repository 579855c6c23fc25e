/*
 * Renders a demo of deep-link entry checks: a tab row picks one of three fixed scenarios, and the
 * selected scenario drives every section below it. Each scenario carries a link, a target page,
 * three check flags and fallback text. The flags are matched by position to the three check
 * definitions to draw pass or fail rows. The scenario's ok value chooses between the direct-target
 * result and the fallback result with its reason. The link box and action buttons only show
 * toasts; the back button is the only control that calls out of the screen.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast

/**
 * Order matters: row i is drawn with the i-th entry of the flags list built from login, subjectOk
 * and authOk. Adding a fourth entry here without a matching flag would make flags[3] throw
 * IndexOutOfBoundsException, and reordering would attach results to the wrong labels.
 */
private val DEEP_CHECKS = listOf(
    DeepCheck("login", "登录态", "登录记录有效"),
    DeepCheck("subject", "主体一致性", "链接归属与当前登录主体一致"),
    DeepCheck("auth", "授权有效性", "对应处理目的授权仍在有效期"),
)

/**
 * Arguments are positional: key, tab label, link, target, the three check flags in DEEP_CHECKS
 * order, fallback page and fallback reason. The "valid" entry leaves the fallback strings empty
 * because those fields are only rendered when ok is false. Keys should stay unique, since lookup
 * takes the first match.
 */
private val SCENARIOS = listOf(
    DeepScenario("valid", "有效直达", "vellenex://app/clinical/rx?rx=rx-2040", "处方中心 · rx-2040 详情",
        true, true, true, "", ""),
    DeepScenario("invalid_auth", "授权过期", "vellenex://app/clinical/rx?rx=rx-2040&scope=medical",
        "处方中心 · rx-2040 详情", true, true, false, "可用服务页 · 服务台（医药入口）",
        "链接携带的医疗域授权已过期（超 90 天未复核）；不直达目标页，先回到可用服务页并提示重新授权。"),
    DeepScenario("invalid_resource", "资源失效", "vellenex://app/review?rev=rev-2099",
        "复盘报告 rev-2099", true, true, true, "可用服务页 · 复盘报告列表",
        "目标复盘报告不存在或已被新版本替代；不展示空壳页，回退到同域可用列表并说明原因。"),
)

/**
 * Marked internal, so other code in the module can read it. Each entry is drawn as its own Text,
 * in list order.
 */
internal val DEEP_RULES = listOf(
    "深链不携带敏感内容本身，只携带目标标识；内容仍需按当前登录态与授权现取。",
    "主体不一致（如亲属链接）先回到切换主体流程，不跨主体直显数据。",
    "回退必须说明原因，且回退页是真实可用的服务页，不是空壳或错误页。",
    "深链进入同样受离线/错误态约束：不可用时不伪造目标页内容。",
)

/**
 * onBack is called only from the round back button in the top bar.
 */
@Composable
fun A34DeepLinkScreen(onBack: () -> Unit) {
    val toast = LocalFsToast.current
    // Holds the selected scenario key and starts at "valid". Because it uses plain remember, the
    // selection resets when this composable leaves the composition or the activity is recreated.
    var state by remember { mutableStateOf("valid") }
    // first throws NoSuchElementException if no key matches. state is only ever the initial
    // "valid" or a value passed back by the tabs, and the tabs are given only scenario keys.
    val s = SCENARIOS.first { it.key == state }

    FsScaffold(topBar = {
        FsHeroCard(true) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(38.dp).clip(CircleShape)
                    .background(FsTheme.colors.onBrandText.copy(alpha = 0.045f))
                    .clickable { onBack() }, contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.ArrowBack, "返回", tint = FsTheme.colors.onBrandText.copy(alpha = 0.7f),
                        modifier = Modifier.size(19.dp))
                }
                Spacer(Modifier.width(FsTheme.space.sm))
                Text("深链与回退", color = FsTheme.colors.onBrandText.copy(alpha = 0.62f), style = FsTheme.type.captionXs)
            }
            Text("深链进入验证", color = FsTheme.colors.onBrandText,
                style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
            Text("先验证登录态、主体一致性、授权有效性；任一不通过即回退到可用服务页并说明原因",
                color = FsTheme.colors.onBrandText.copy(alpha = 0.62f), style = FsTheme.type.captionXs)
        }
    }, bottomBar = {}) {

        // Receives (key, label) pairs and the current key. Selecting a tab writes that key into
        // state, which recomposes the screen with the new scenario.
        FsSegmentedTabs(SCENARIOS.map { it.key to it.label }, state, { state = it })

        // The header chip reads "可直达" in Jade tone when s.ok is true, and "回退" in Risk tone
        // otherwise.
        FsSectionCard("进入流程",
            { FsStatusChip(if (s.ok) "可直达" else "回退", if (s.ok) FsTone.Jade else FsTone.Risk) }) {
            // 深链链接 box
            Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.brandDeep)
                .clickable { toast("已触发深链 ${s.href}") }
                .padding(horizontal = FsTheme.space.md, vertical = 10.dp), contentAlignment = Alignment.TopStart) {
                // Clicking this box only shows a toast containing the link; no navigation happens.
                Text(s.href, color = FsTheme.colors.gold, style = FsTheme.type.captionXs)
            }

            // 三项验证结果
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                // For "invalid_auth" this gives [true, true, false], so the third row (授权有效性)
                // shows a cross and "未通过", while the first two show checks.
                val flags = listOf(s.login, s.subjectOk, s.authOk)
                DEEP_CHECKS.forEachIndexed { i, c ->
                    val ok = flags[i]
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(24.dp).clip(CircleShape)
                            .background(if (ok) FsTheme.colors.brandSoft else FsTheme.colors.riskSoft),
                            contentAlignment = Alignment.Center) {
                            Icon(if (ok) Icons.Default.Check else Icons.Default.Close,
                                if (ok) "通过" else "未通过",
                                tint = if (ok) FsTheme.colors.brand else FsTheme.colors.risk,
                                modifier = Modifier.size(16.dp))
                        }
                        Spacer(Modifier.width(8.dp))
                        // Numbering is 1-based. The first row renders "1. 登录态" in medium-weight
                        // ink, followed by " · 登录记录有效" in normal weight.
                        Text(buildAnnotatedStringOf("${i + 1}. ${c.label}", FsTheme.colors.ink, " · ${c.desc}"),
                            modifier = Modifier.weight(1f), color = FsTheme.colors.ink, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
                        FsStatusChip(if (ok) "通过" else "未通过", if (ok) FsTone.Jade else FsTone.Risk)
                    }
                }
            }

            // 结果卡
            Row(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
                .background((if (s.ok) FsTheme.colors.brandSoft else FsTheme.colors.goldSoft).copy(alpha = 0.7f))
                .border(1.dp, if (s.ok) FsTheme.colors.brandA(0.20f) else FsTheme.colors.gold.copy(alpha = 0.30f),
                    RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.md), verticalAlignment = Alignment.Top) {
                // A one-character marker in brand colour for a direct hit, or deep gold for a
                // fallback.
                Text(if (s.ok) "达" else "退",
                    color = if (s.ok) FsTheme.colors.brand else FsTheme.colors.goldDeep,
                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.Bold))
                Spacer(Modifier.width(FsTheme.space.sm))
                Column {
                    // In the ok branch only the target is shown. Otherwise the fallback page and
                    // its reason appear, so the empty fallback strings in "valid" never reach the
                    // screen.
                    if (s.ok) {
                        Text(buildAnnotatedStringOf("验证全部通过 → 直达目标页：", FsTheme.colors.brandDark, s.target),
                            color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs)
                    } else {
                        Text(buildAnnotatedStringOf("验证未全部通过 → 回退可用服务页：", FsTheme.colors.goldDeep, s.fallback),
                            color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs)
                        // Shown below the fallback line with lower opacity.
                        Text(s.fallbackReason, modifier = Modifier.padding(top = 4.dp),
                            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                    }
                }
            }

            // Exactly one button appears: a primary button for direct entry or a ghost button for
            // fallback. Both only show a toast naming the target or the fallback page.
            if (s.ok) {
                Box(Modifier.fillMaxWidth().padding(top = FsTheme.space.sm), contentAlignment = Alignment.TopStart) {
                    FsButtonPrimary("模拟直达目标页", { toast("已直达：${s.target}") }, modifier = Modifier.fillMaxWidth())
                }
            } else {
                Box(Modifier.fillMaxWidth().padding(top = FsTheme.space.sm), contentAlignment = Alignment.TopStart) {
                    FsButtonGhost("模拟回退到可用服务页", { toast("已回退：${s.fallback}") }, Modifier.fillMaxWidth())
                }
            }
        }

        FsSectionCard("深链规则") {
            // Each rule is shown with Text's default style.
            DEEP_RULES.forEach { Text(it) }
        }

        Text("本页为深链功能说明，链接规则以正式版本为准", modifier = Modifier.fillMaxWidth(),
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, textAlign = TextAlign.Center)
    }
}

/**
 * The main part gets the given colour and Medium weight. The sub part sets only Normal weight and
 * no colour, so it takes the color passed to the enclosing Text. For example, in the result card
 * the sub part uses inkA(0.80f), while the main part uses brandDark or goldDeep.
 */
private fun buildAnnotatedStringOf(main: String, mainColor: Color, sub: String) =
    buildAnnotatedString {
        withStyle(SpanStyle(color = mainColor, fontWeight = FontWeight.Medium)) { append(main) }
        withStyle(SpanStyle(fontWeight = FontWeight.Normal)) { append(sub) }
    }
