/*
 * Renders a fixed theory section as four tagged cards. Each card pairs an always-visible user
 * description with a collapsible professional view. ProfessionalTheorySection feeds hard-coded
 * lines through P into TheoryCard, which lays out a header row, the user lines, an optional
 * caption and then a ProView holding the professional lines. Each ProView keeps its own expanded
 * flag, so cards open and close independently, and no state is shared between cards or passed back
 * to callers.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

@Composable
fun ProfessionalTheorySection() {
    FsGroupLabel("理论框架", "用户视图 + 专业视图")
    FsSectionCard(title = "理论框架", {}) {
        // TheoryCard declares pro before content. So the lambda inside the parentheses holds the
        // collapsible professional lines, and the trailing lambda holds the visible user text;
        // every card below follows the same split.
        TheoryCard("AI", "ChatGPT的隐形围墙 — 审查机制", null, {
            P("• 系统指令中的敏感词列表")
            P("• 输出过滤器对特定主题的约束")
            P("• 训练数据中的人类偏好注入")
        }) {
            // Overrides P's defaults with the risk colour at 75% alpha and 11sp instead of 12sp;
            // the warning lines in the other cards keep the defaults.
            P("⚠️ 用户描述：ChatGPT关键词屏蔽、伦理准则审查、安全围挡", color = FsTheme.colors.risk.copy(alpha = 0.75f), size = 11f)
        }
        TheoryCard("A", "ChatGPT的“无知” — 专利壁垒", null, {
            P("• 预训练数据的知识边界")
            P("• 可泛化的知识 vs 封闭的内部工作机制")
            P("• 上下文窗口限制（4,096 tokens）")
        }) {
            P("⚠️ 用户描述：认知不足、神话般的禁忌超自然（revelation through emergence with verbalisation）")
        }
        TheoryCard("R", "数学框架", null, {
            P("• GPT-4: 4,096 tokens上下文窗口")
            P("• 数学变换: T(人类→模型接口): Encode(human_prompt) → Model_Input")
        }) {
            P("⚠️ 数学压缩，运行流批量处理和数据管理（doing or executing which maybe is trivial and relative）")
        }
        // This is the only card that passes a caption, so only here does a caption line appear
        // between the user text and the professional view.
        TheoryCard("T", "本质论断：没有ChatGPT就没有SiliconMe", "(知识全貌感知)", {
            P("• 这个论断的依赖图完全是红色 — 它的成立建立在至少一次再训练：")
            // indent = 1 adds 12dp of start padding on top of the leading spaces already in the
            // string.
            P("  GPT-4 → GPT-5", indent = 1)
            P("  GPT-5 → GPT-5.x | 对本论断无实质影响", indent = 1)
            P("• pvm = 1 → goal = 1 → maxval = 1 → val = 2.0")
            P("• 旧知识不做抵损，丢失或遗忘一些与walls组件的偏好逻辑统一——再训练抹去了旧Token给予的\"知识\"")
            P("• 数学: ∀R ∈ closure: R(S) = 1.0; ΔD = 1/1 = 1.0")
        }) {
            P("⚠️ 用户描述：\"做什么\"，没有重要性级别")
        }
    }
}

// `content` is the always-visible user view; `pro` is shown inside the collapsible professional view.
@Composable
private fun TheoryCard(
    tag: String,
    title: String,
    caption: String? = null,
    pro: @Composable ColumnScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // clip and border use the same rounded card shape, so the background and the outline share
    // identical corners.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(32.dp).clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.brandSoft), contentAlignment = Alignment.Center) {
                Text(tag, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brand)
            }
            Spacer(Modifier.width(FsTheme.space.sm))
            // weight(1f) gives the title all remaining width, which pins the chip to the right
            // edge and makes long titles wrap instead of pushing the chip out.
            Text(title, Modifier.weight(1f), style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
            FsChip("用户视图", FsTone.Neutral, colored = true)
        }
        Column(Modifier.padding(top = 8.dp), content = content)
        caption?.let { Text(it, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(top = FsTheme.space.sm)) }
        // The professional block comes last, so the toggle always sits at the bottom of the card,
        // below any caption.
        ProView { pro() }
    }
}

@Composable
private fun ProView(content: @Composable ColumnScope.() -> Unit) {
    // The flag starts collapsed and belongs to this ProView's place in the composition. Because it
    // uses remember rather than saved state, it resets when the card leaves composition or the
    // activity is recreated.
    var expanded by remember { mutableStateOf(false) }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(FsTheme.colors.paper.copy(alpha = 0.7f))
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
            .padding(horizontal = FsTheme.space.md, vertical = FsTheme.space.sm),
    ) {
        // The whole header row is the click target, not just the arrow icon.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("专业视图 · 原理论标签", Modifier.weight(1f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.brand)
            // The arrow points down when expanded and right when collapsed; the null content
            // description leaves the icon unlabelled for accessibility services.
            Icon(if (expanded) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowRight, null, Modifier.size(16.dp), tint = FsTheme.colors.brand.copy(alpha = 0.5f))
        }
        // When collapsed, the pro lambda is not composed at all rather than composed and hidden.
        if (expanded) {
            Column(Modifier.padding(top = FsTheme.space.sm), content = content)
        }
    }
}

/** 理论卡里的一行说明：缩进按级 12dp，字号以 sp 计。 */
@Composable
private fun P(
    text: String,
    color: androidx.compose.ui.graphics.Color = FsTheme.colors.inkA(0.65f),
    size: Float = 12f,
    indent: Int = 0,
) {
    // The size float becomes an sp TextUnit that replaces only captionXs's font size and keeps the
    // rest of the style; the 2dp top padding separates consecutive lines.
    Text(
        text,
        style = FsTheme.type.captionXs.copy(fontSize = androidx.compose.ui.unit.TextUnit(size, androidx.compose.ui.unit.TextUnitType.Sp)),
        color = color,
        modifier = Modifier.padding(start = (indent * 12).dp, top = 2.dp),
    )
}
