/*
 * Each constant is one steady view, with its navigation route, a short tab label, a full title and
 * a plain-language description of what that view checks or shows.
 */
package com.vellenex.app.ui.steady

enum class SteadyFrame(
    val route: String,
    val label: String,
    val title: String,
    val plain: String,
) {
    Layers("app/steady/layers", "三层", "神论三层", "从整体状态，到指标之间的关联，再到每一项具体指标，逐层看依据。"),
    Hdeb("app/steady/hdeb", "四位", "四位一体", "检查神（情绪）、食（饮食）、境（环境作息）、体（身体体征）四类资料是否齐全。"),
    Methods("app/steady/methods", "五法", "五法协同", "把可执行的事分成五类，按指标偏离程度和每日负担排优先级，不堆任务。"),
    ChannelMap("app/steady/channel-map", "通道对应", "通道 × 三层 × 五法", "戒指 16 项通道逐项标注：去哪一层、触发什么五法、证据级与质量码。"),
    Rebuild("app/steady/rebuild", "重建", "稳态重建", "按 6 个阶段推进：先选目标、建基线，再上方案、复盘、稳住、总结。"),
}
