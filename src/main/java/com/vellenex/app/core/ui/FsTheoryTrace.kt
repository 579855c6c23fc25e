/*
 * Turns an FsTheoryTraceData record into readable Chinese text in two forms: a compact inline row
 * and a fuller bottom-sheet panel. Both composables pass the same raw layer, domain and method
 * keys through three private mapping helpers. As a result, internal, clinical and English keys
 * render the same way in either view. The row becomes clickable, and shows its "详情" hint, only
 * when a click callback is supplied. The sheet adds evidence, review metadata, red lines and jump
 * rows, and its visibility is driven by its own isOpen flag.
 */
package com.vellenex.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/**
 * 把 [FsTheoryTraceData] 渲染成易懂说明：
 * - [FsTheoryTrace] 行内一行（图标 + 依据层一句话 + 涉及 + 动作，可点开详情）。
 * - [FsTheorySheet] 底部面板（依据芯片 + 证据 + 红线 + 关联跳转）。
 */
@Composable
fun FsTheoryTrace(
    data: FsTheoryTraceData,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(FsTheme.colors.brandTint)
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.14f), RoundedCornerShape(10.dp))
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = FsTheme.colors.brand,
        )
        // weight(1f) lets the text column take all leftover width, which pushes the optional hint
        // and arrow to the right edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            val basis = buildString {
                append("依据：")
                // A null or blank layer maps to null here, so the row falls back to naming all
                // three layers instead of leaving "依据：" empty.
                append(layerPlainOf(data.layer) ?: "整体状态 / 关联假设 / 具体指标")
                // Blank stages are skipped, so no dangling " · " separator appears.
                data.stage?.takeIf { it.isNotBlank() }?.let { append(" · $it") }
            }
            Text(basis, color = FsTheme.colors.brandDark, style = FsTheme.type.captionXs)
            domainWordsOf(data.domain)?.let {
                Text("涉及：$it", color = FsTheme.colors.brandDark, style = FsTheme.type.captionXs)
            }
            if (data.methods.isNotEmpty()) {
                // Each method goes through methodPlainOf, so ["An", "Ding"] renders as
                // "动作：An（睡眠与情绪）、Ding（作息与执行习惯）".
                Text("动作：${data.methods.joinToString("、") { methodPlainOf(it) }}", color = FsTheme.colors.brandDark, style = FsTheme.type.captionXs)
            }
        }
        if (onClick != null) {
            Text("详情", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
            Icon(Icons.Default.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(12.dp), tint = FsTheme.colors.brand)
        }
    }
}

/**
 * 判断依据层的易懂中文映射。
 *
 * key 同时接受内部键（总神/藏神/轴神）、临床字符串（整体状态/关联假设/具体指标）
 * 与英文键（Zongshen/Zhoushen/Cangshen）；空串返回 null，未识别键原样返回。
 */
private fun layerPlainOf(layer: String?): String? = when (layer?.trim()) {
    "总神", "Zongshen", "整体状态" -> "整体状态"
    "藏神", "Cangshen", "具体指标" -> "具体指标"
    "轴神", "Zhoushen", "关联假设" -> "关联假设（待验证）"
    "" -> null
    else -> layer
}

/**
 * 四类资料 → 易懂涉及词。
 *
 * 兼容内部 key（体/境/神/食）、临床 key 与英文 key（B/E/H/D）。
 * 一个都未识别时返回去空白后的原文本。
 */
private fun domainWordsOf(domain: String?): String? {
    if (domain == null) return null
    val d = domain.trim()
    // Whitespace-only input is treated like null.
    if (d.isEmpty()) return null
    // Tokens are split on a slash, both comma styles, the enumeration comma and space. Unknown
    // tokens are dropped, and distinct keeps first-occurrence order. For "B/饮食摄入、体" the tokens map
    // to 体, 食, 体 and collapse to [体, 食].
    val parts = d.split('/', '、', '，', ',', ' ').map { it.trim() }.filter { it.isNotEmpty() }
        .mapNotNull { p ->
            when (p) {
                "体", "B", "身体与体征" -> "体"
                "境", "E", "环境与作息" -> "境"
                "神", "H", "心神与情绪" -> "神"
                "食", "D", "饮食与习惯" -> "食"
                "环境参数" -> "境"
                "生理生化" -> "体"
                "饮食摄入" -> "食"
                "人文神识" -> "神"
                else -> null
            }
        }
        .distinct()
    // The trimmed input comes back only when not a single token was recognised.
    if (parts.isEmpty()) return d // 未识别/纯说明文本原样
    // The mapping yields just four categories, so after distinct a size of 4 means all of them are
    // present. The label then uses a fixed order regardless of input order.
    if (parts.size == 4) return "神 / 食 / 境 / 体 四类资料"
    // Continuing the earlier example, [体, 食] becomes "体 / 食（四类资料中的 2 类）".
    return "${parts.joinToString(" / ")}（四类资料中的 ${parts.size} 类）"
}

/**
 * 动作键 → "键（易懂别名）" 括注。
 *
 * 兼容内部键（安神/开窍/解郁/定志/养正）与英文键（An/Kai/Jie/Ding/Yang）。
 * 未识别键原样返回。
 */
private fun methodPlainOf(method: String): String {
    // Matching uses the trimmed key, so " An " still maps, and the output shows the trimmed form.
    val m = method.trim()
    val plain = when (m) {
        "安神", "An" -> "睡眠与情绪"
        "开窍", "Kai" -> "呼吸与缺氧"
        "解郁", "Jie" -> "压力与情绪负荷"
        "定志", "Ding" -> "作息与执行习惯"
        "养正", "Yang" -> "饮食、活动与代谢"
        else -> null
    }
    // Unknown methods come back exactly as passed, surrounding whitespace included.
    return if (plain != null) "$m（$plain）" else method
}

/**
 * 可解释性说明面板，基于 `FsBottomSheet`。
 *
 * - 标题：判断依据 · {title}。
 * - 正文：一句话说明 + 依据芯片 + 依据/证据/红线 + 关联跳转。
 * - 底部理论版本号小字。
 */
@Composable
fun FsTheorySheet(isOpen: Boolean, onClose: () -> Unit, data: FsTheoryTraceData) {
    // Showing and dismissing the panel are handed to FsBottomSheet through isOpen and onClose. The
    // title embeds data.title as is.
    FsBottomSheet(isOpen, onClose, title = "判断依据 · ${data.title}") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.md), horizontalAlignment = Alignment.Start) {
            // 易懂一句话，说明这块面板展示什么
            Text(
                "这条内容为什么存在、依据哪一层判断、涉及哪些资料与动作，以及可反查的来源。",
                color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.caption,
            )
            // 依据 / 涉及 / 动作 / 阶段 易懂芯片
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each chip appears only if its source maps to something, so data with no layer,
                // domain, methods or stage yields an empty FlowRow.
                layerPlainOf(data.layer)?.let { FsChip("依据 · $it", tone = FsTone.Jade) }
                domainWordsOf(data.domain)?.let { FsChip("涉及 · $it", tone = FsTone.Info) }
                data.methods.forEach { FsChip("动作 · ${methodPlainOf(it)}", tone = FsTone.Gold) }
                // Here the stage only needs to be non-null; the inline row additionally skips
                // blank stages.
                data.stage?.let { FsChip("阶段 · $it", tone = FsTone.Neutral) }
            }
            data.basis?.let {
                Text(it, color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.caption)
            }
            if (data.evidence.isNotEmpty()) {
                Text("证据与依据", color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
                data.evidence.forEach {
                    Text("· $it", color = FsTheme.colors.inkA(0.6f), style = FsTheme.type.captionXs)
                }
            }
            // 证据元数据：依据等级 / 复核人 / 复核时间
            if (data.evidenceLevel != null || data.reviewer != null) {
                Text(
                    buildString {
                        data.evidenceLevel?.let { append("依据等级：$it") }
                        // The separator is written only when a level was already appended, so a
                        // reviewer-only line starts directly with "复核：".
                        data.reviewer?.let { if (isNotEmpty()) append(" · "); append("复核：$it") }
                        // The review time always gets a leading " · ". For example, level "A" plus
                        // time "T" with no reviewer gives "依据等级：A · T".
                        data.reviewedAt?.let { append(" · $it") }
                    },
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                )
            }
            if (data.redlines.isNotEmpty()) {
                Text("边界与红线", color = FsTheme.colors.goldDeep, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
                data.redlines.forEach {
                    Text("· $it", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
                }
            }
            // Each related entry destructures into a label and a callback, and tapping anywhere on
            // the row runs that callback.
            data.related.forEach { (name, onJump) ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(FsTheme.colors.cardAlt)
                        .clickable { onJump() }
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(name, modifier = Modifier.weight(1f), color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.caption)
                    Icon(Icons.Default.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.inkA(0.3f))
                }
            }
            // The theory version text is fixed and is not read from data.
            Text("理论版本 理论核心 v1.0 · theory-core-v1.0", color = FsTheme.colors.inkA(0.35f), style = FsTheme.type.captionXs)
            // The spacer has no height, but the column's spacedBy still inserts one md gap before
            // it, which leaves extra room below the version line.
            Spacer(Modifier.width(1.dp)) // 末尾小占位
        }
    }
}
