/*
 * Holds a fixed, read-only list of fifteen glossary entries and a composable that shows them in a
 * bottom sheet. FsGlossarySheet passes visible and onClose to FsBottomSheet and fills it with an
 * intro caption, then one card per FS_GLOSSARY entry in list order, then a full-width ghost
 * button. That button calls the same onClose, so every close path goes through the caller's
 * callback.
 */
package com.vellenex.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/* ══════════ 名词说明 ══════════ */

val FS_GLOSSARY = listOf(
    GlossaryEntry("物理 AI 戒指操作系统", "戒指持续采集体征证据，驱动多病种慢病逆转闭环；不是睡眠 App，也不是健康总分 App。", "今日首屏与监测 › 设备"),
    GlossaryEntry("稳态", "身体在睡眠、活动、饮食与环境上保持相对稳定的状态；不是某一个指标的正常值。", "今日页的状态结论"),
    GlossaryEntry("神论三层", "总神看整体方向，轴神看各部分如何互相影响，藏神落到具体问题；是解释框架，不是诊断。", "监测 › 神论三层"),
    GlossaryEntry("四位一体", "神（情绪）、食（饮食）、境（环境）、体（体征）四类资料。缺哪类只影响相关判断，不会自动判为正常。", "数据概览与补证入口"),
    GlossaryEntry("五法协同", "安神、解郁、开窍、定志、养正五类调理方法，由方案按阶段组合，不是固定的五步流程。", "今日任务与方案页"),
    GlossaryEntry("稳态重建", "从真实状态出发，按阶段把神食境体重稳下来的全过程；面向多病种，不是单一疗程。", "方案全链路与阶段复盘"),
    GlossaryEntry("节律/恢复基础", "多病种共用的前置观察层。基础未达观察窗口时暂缓疾病特异加量；不等于「先治失眠」，也不等于疾病已好转。", "方案、跟踪与推荐页"),
    GlossaryEntry("证据缺口", "还缺哪些资料才能判断。设备类去测量补采，自述类可以就地补充，缺失不会补 0。", "今日 › 待补资料"),
    GlossaryEntry("就医提醒", "需要先就医的信号。出现后，方案、任务与购买入口会暂停，优先处理就医。", "今日、慢病解析与医药"),
    GlossaryEntry("改善套餐", "按慢病解析结论匹配的改善组合；不是药品，也不能替代诊疗或处方。", "套餐 · 选购"),
    GlossaryEntry("可信度", "这次判断的把握程度，取决于资料是否齐全、夜间数据是否够 7 晚；它不是健康评分。", "今日的状态结论"),
    GlossaryEntry("可逆窗口", "指标还有调整空间的阶段；方案会在这个窗口内争取改善，但不承诺治愈。", "科普 · 病种与套餐 · 选购"),
    GlossaryEntry("随访协同", "以定期复查和记录为主，不设改善承诺；需要治疗时由专科医生决定。", "科普 · 病种的 C 级病种"),
    GlossaryEntry("A / B / C 分层", "A 以改善为主；B 需与药物或专科协同；C 以随访观察为主，不承诺逆转。", "科普 · 病种与套餐匹配"),
    GlossaryEntry("健康顾问", "负责资料、预约与执行陪跑的服务人员；医师、药师与客服各自负责一段。", "套餐 · 进度")
)

/**
 * Stateless: the caller owns the visible flag and must set it false inside onClose, or the sheet
 * stays shown.
 */
@Composable
fun FsGlossarySheet(visible: Boolean, onClose: () -> Unit) {
    FsBottomSheet(visible, onClose, "名词说明") {
        Text(
            "这些词只用于解释页面结论，不构成诊断或治疗建议；看不懂时可以随时回到这里。",
            color = FsTheme.colors.inkA(0.55f),
            style = FsTheme.type.captionXs
        )
        Spacer(Modifier.height(10.dp))
        // Plain loop rather than a lazy list, so all fifteen cards are composed at once; adding an
        // entry to FS_GLOSSARY adds a card with no other change.
        for (e in FS_GLOSSARY) {
            // Modifier order matters: the first padding sits outside the clip and background,
            // giving a 4dp gap between cards, while the last padding insets the text inside the
            // rounded card.
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(FsTheme.colors.inkA(0.035f))
                    .padding(horizontal = 12.dp, vertical = 10.dp)
            ) {
                Text(
                    e.term,
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold)
                )
                // Below the term, the explanation uses the smaller caption style, and inkA gets
                // 0.65f here against 0.55f for the intro.
                Text(
                    e.plain,
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 4.dp)
                )
                // The where field is shown after a fixed prefix, with inkA at 0.38f.
                Text(
                    "出现位置：${e.where}",
                    color = FsTheme.colors.inkA(0.38f),
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
        }
        // Matches the 10dp spacer above the list so the button is spaced like the intro.
        Spacer(Modifier.height(10.dp))
        FsButtonGhost("知道了", onClose, Modifier.fillMaxWidth())
    }
}
