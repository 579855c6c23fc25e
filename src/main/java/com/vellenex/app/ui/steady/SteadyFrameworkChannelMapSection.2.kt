/*
 * Renders three stacked section cards of fixed caption text: one on how the ring's button channels
 * are mapped, one on which of three layers may take raw button input, and one on why short spike
 * actions are used instead of long holds. All three captions share one style at 65 percent ink.
 */
package com.vellenex.app.ui.steady

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.EvidenceLevel
import com.vellenex.app.core.ui.FsSectionCard

// Forwards to the shared badge helper that maps a code to its evidence level.
internal fun EvidenceLevel(code: String): EvidenceLevel = com.vellenex.app.core.ui.EvidenceLevel(code)

/**
 * Emits its cards straight into the caller's layout with no wrapping container, so the parent
 * decides how they are arranged.
 */
@Composable
internal fun SteadyFrameworkChannelMapSection() {
    FsSectionCard(title = "戒指通道逐项对应") {
        Text(
            "戒指 6 个按键+2 个侧按是可用的模拟输入源。脚本把每个键的每种事件都映射成一个通道，总线就是「当前哪个通道活跃」。下面这张表说清楚每条按键通道在我们这里被用来做什么——以及这个用法的现实依据。",
            style = FsTheme.type.caption,
            color = FsTheme.colors.inkA(0.65f),
        )
    }
    FsSectionCard(title = "三层的权限边界") {
        Text(
            "操作者别名、结构引用、原始强度三层里，戒指原始通道只允许进入第三层。按键被物理引导去做断拍、尖峰嘴型、尖峰段等少数非机械保持动作；表情层只接收业务状态，意图层只接收表演意图，绝不直接消费按键状态。",
            style = FsTheme.type.caption,
            color = FsTheme.colors.inkA(0.65f),
        )
    }
    // The numbered points sit in one string split by blank lines, so they render as a single Text
    // block.
    FsSectionCard(title = "为什么要做这件事") {
        Text(
            "1. 长时间保持 Z 轴提升会触发 EasyPropertyDev 的 ProtectDeadLine 硬件保护、LOW_POWER_LIMIT_OFF_KNEE 步损、机身过热、节点失联——这些是写在算法里的安全规则，脚本应当尽量避免通过它们长拖。\n\n2. 原版的 MetaQuest 路径通过 SFUWrapper + HandTrackedInputWrapper 把手追侧按、三角按、拇指和食指音量拉合到内建角色输入，桥灵通过 DO_EVENT 在 InputCapture 里发内建按键重新叠加保持。\n\n3. Breathe 是肩膀呼吸的视觉责任模块，它会把角映射喂进路由器；戒指侧按不能去碰它，因此做的是断拍尖峰而非长时保持。",
            style = FsTheme.type.caption,
            color = FsTheme.colors.inkA(0.65f),
        )
    }
}
