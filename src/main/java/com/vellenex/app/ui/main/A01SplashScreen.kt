/*
 * Shows the entry splash and the first-run welcome card. The splash reads once whether a stored
 * token exists. That single value picks the bottom button's label and hint. It also decides
 * whether a delayed auto-entry is tried. The screen body is a scrolling column of sections, with a
 * fixed bottom bar laid over it in the same Box. The welcome overlay dims the whole screen behind
 * a card of three numbered steps built by WelcomeStep, and its button hands control back through
 * onDismiss.
 */
package com.vellenex.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.design.FsGradient
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import kotlinx.coroutines.delay

/**
 * Only renders and routes. Every tap or auto-entry goes out through one of the five callbacks, so
 * the caller owns all navigation.
 */
@Composable
fun A01SplashScreen(
    onEnter: () -> Unit,
    onOpenWhy: () -> Unit,
    onOpenBrand: () -> Unit,
    onOpenKnowledge: () -> Unit,
    onOpenDisclosure: () -> Unit,
) {
    val ctx = LocalContext.current
    // remember has no keys, so the token is checked only when the screen enters composition. If a
    // token is saved or cleared while the splash stays shown, the label, hint and auto-entry keep
    // the old answer.
    val hasToken = remember { ProductionApi.token(ctx) != null }
    // Captured here so the delayed effect can check, after its wait, whether this page is still
    // the resumed one before calling onEnter.
    val lifecycle = androidx.lifecycle.compose.LocalLifecycleOwner.current.lifecycle
    // 已登录时短暂停留后自动进入
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once per entry into composition. If the app navigates away
        // before the 700ms pass (a start route, a tap), the splash stays composed through the
        // exit transition but is no longer the resumed page, so onEnter is not called.
        if (hasToken) { delay(700); if (lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) onEnter() }
    }

    // Each entry is a key, a display name and a Boolean flag. Their meaning is decided by
    // A01HardwareSection, which receives them with onOpenBrand.
    val hardwareItems = listOf(
        Triple("ring", "心电戒指 V80", false),
        Triple("mask", "脑电眼罩", true),
    )
    // Title-to-summary pairs, handed with onOpenKnowledge to the knowledge section.
    val knowledgeItems = listOf(
        "睡眠与生物节律" to "入睡节律、睡眠结构的基础科普",
        "五法与稳态框架（五类动作 / 阶段重建）" to "安神/解郁/开窍/定志/养正的定位与边界",
        "设备数据能看什么" to "实测与按设备推算的区别，趋势查看说明",
    )

    // Box draws its children in order, so the bottom bar, declared second, sits on top of the
    // scrolling column. Swapping the two would let the text cover the button.
    Box(modifier = Modifier.fillMaxSize().background(FsGradient.hero()), contentAlignment = Alignment.TopStart) {
        // 滚动内容（品牌+主张+硬件+知识库+声明+备注）；底部由 Box 叠加固定按钮（见下）
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                // 底部留白，避免正文末尾被固定底条遮住
                .padding(bottom = 128.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Sections appear top to bottom in call order. Moving a call here moves it on screen.
            A01BrandSection()
            A01ClaimsSection(onOpenWhy)

            // 方法框架一句话
            Text(
                "方法框架：神论三层（整体状态 / 关联假设 / 具体指标）· 四位一体（神 / 食 / 境 / 体 四类资料）· 五法协同（安神 / 解郁 / 开窍 / 定志 / 养正五类动作）· 稳态重建（按阶段循环推进）——组织理解与行动的语言，非医学有效性证据",
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(top = 20.dp),
                color = Color.White.copy(alpha = .35f), style = FsTheme.type.captionXs,
            )

            // Each section gets only the callback it needs, so each section's tap leads to one
            // destination.
            A01HardwareSection(hardwareItems, onOpenBrand)
            A01KnowledgeSection(knowledgeItems, onOpenKnowledge)
            A01DisclosureSection(onOpenDisclosure)
            A01FooterNoteSection()
        }

        // —— 固定底条 ——
        // BottomCenter 贴在 Box 底沿；navigationBarsPadding() 把按钮避让系统手势栏。
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            FsTheme.colors.brandDeep.copy(alpha = 0.96f),
                            FsTheme.colors.brandDeep,
                        )
                    )
                )
                .navigationBarsPadding()
                // 底按钮左右内缩 24dp，非全宽撑满
                .padding(horizontal = 24.dp)
                .padding(top = 28.dp, bottom = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 主 CTA（胶囊主按钮）
            Box(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.brand)
                    .clickable { onEnter() }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Both the button and the auto-entry call onEnter whether or not a token exists.
                // The caller must therefore choose between login and the main app.
                Text(
                    if (hasToken) "进入应用" else "手机号登录 / 注册",
                    color = FsTheme.colors.onBrandText,
                    style = FsTheme.type.heading.copy(fontWeight = FontWeight.Bold),
                )
            }
            // Follows the same hasToken value as the button label, so the two texts always agree.
            Text(
                if (hasToken) "已登录，正在进入…" else "首次使用可用手机号注册；已注册用户直接登录",
                modifier = Modifier.padding(top = 4.dp),
                color = Color.White.copy(alpha = .55f), style = FsTheme.type.captionXs,
            )
        }
    }
}

// 初次欢迎弹窗：带说明文字的 overlay，底色用主题卡面
@Composable
fun A00WelcomeOverlay(onDismiss: () -> Unit) {
    // The scrim fills the screen at 45% black alpha, and the card is centred on top of it.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = .45f)), contentAlignment = Alignment.Center) {
        // Modifier order matters here. The outer padding insets the card 24dp from the screen,
        // clip comes before background so the fill gets rounded corners, and the last padding
        // spaces the content inside the card.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp)
                .clip(RoundedCornerShape(24.dp)).background(FsTheme.colors.card).padding(horizontal = 20.dp, vertical = 22.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("示例品牌 AI电商 · 稳态健康", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
            Text("先安神，再一步步稳住", color = FsTheme.colors.ink, style = FsTheme.type.serifTitle)
            Text("慢病不是一天形成的，也不用一天解决。我们按这个顺序陪你走：",
                color = FsTheme.colors.inkA(.75f), style = FsTheme.type.bodySm)

            // 三件事 1·2·3
            WelcomeStep("1", "看三层", "总神看整体，轴神看关联，藏神看指标。")
            // Steps are plain calls in a fixed order. The number string is passed in, not counted,
            // so adding or reordering steps means renumbering them by hand.
            WelcomeStep("2", "补四域", "神（情绪）、食（饮食）、境（环境）、体（体征），缺哪补哪。")
            WelcomeStep("3", "做五法", "安神、解郁、开窍、定志、养正——每天先做安神。")

            Text("不追求一次做完；每天做一点，稳态是慢慢重建的。",
                color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)

            // spacedBy(10.dp) also puts space on both sides of this spacer. The gap between the
            // text above and the button is therefore 10 + 2 + 10 = 22dp.
            Spacer(Modifier.height(2.dp)) // 收紧与「开始」按钮的间距
            // 开始按钮
            FsButtonPrimary("开始", modifier = Modifier.fillMaxWidth(), onClick = onDismiss)
            // The column aligns children to Start. To centre this line, the text fills the width
            // and centres its own glyphs.
            Text("这套框架随时可以在「我的」里回看",
                color = FsTheme.colors.inkA(.35f), style = FsTheme.type.captionXs,
                modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
        }
    }
}

// 数字小图标 + 标题 + 描述
@Composable
private fun WelcomeStep(step: String, title: String, desc: String) {
    // Top alignment keeps the badge level with the title even when the description wraps onto
    // several lines.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // 序号小圆标（22dp）
        Box(Modifier.size(22.dp).clip(CircleShape).background(FsTheme.colors.brandTint), contentAlignment = Alignment.Center) {
            // The step text is drawn as given inside a fixed 22dp circle, so it is sized for short
            // labels like a single digit.
            Text(step, color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
        }
        // Takes the remaining row width after the 22dp badge and the 10dp gap, and the title and
        // description wrap within it.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
            Text(title, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
            Text(desc, color = FsTheme.colors.inkA(.6f), style = FsTheme.type.captionXs)
        }
    }
}
