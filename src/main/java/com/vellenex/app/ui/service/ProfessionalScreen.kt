/*
 * Builds the "professional system" secondary page: the top-level lists hold fixed page text
 * (theory layers, domains, methods, loop steps, SLA levels, after-sale steps, capabilities and
 * review states), and capMeta turns a capability status into a label and tone, with any status
 * other than "open" or "testing" shown as the neutral "未开放". ProfessionalScreen draws an optional
 * hero header and footer, a disclaimer card, then six section composables in a fixed order. It
 * hands them the navigation callback, a review-approval record, a mapping rule and the local
 * feedback state. Feedback is held only in remembered state and reported through a toast.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.mock.MockIntel

/** 投诉与退款处理相互独立的说明。 */
const val COMPLAINT_REFUND_NOTE = "退款不以撤回投诉为前提：不得要求用户先撤投诉再处理退款；投诉事实与售后处理分别记录、互不抵销。"

/** 三层假设模型。 */
val THREE_LAYERS = listOf(
    ThreeLayer("总神", "整体状态", "把所有指标合起来看：现在稳不稳、负担重不重、要不要先处理风险"),
    ThreeLayer("轴神", "关联假设（待验证）", "两个指标是否真的互相影响；记录不够时只登记假设，不下结论"),
    ThreeLayer("藏神", "具体指标", "逐项对照参考范围，指出哪一项达标、哪一项要关注"),
)

/** HDEB 四域：神 / 食 / 境 / 体。 */
val HDEB_DOMAINS = listOf(
    HdebDomain("H", "神 · 心神与情绪", "目标、压力与情绪自述、偏好"),
    HdebDomain("D", "食 · 饮食与习惯", "吃了什么、什么时候、咖啡因与补充剂"),
    HdebDomain("E", "境 · 环境与作息", "作息条件、光照、噪声、班次"),
    HdebDomain("B", "体 · 身体与体征", "设备观察、检查、用药与过敏（来源分别标记）"),
)

/** 五法的准则文字。 */
val FIVE_METHODS = listOf(
    FiveMethod("安神", "安定睡前节律，降低干扰、改善环境"),
    FiveMethod("解郁", "识别压力与执行障碍，支持、调整或转介"),
    FiveMethod("开窍", "先觉察和理解，再谈测量与行动"),
    FiveMethod("定志", "约定目标与执行节律，靠真实行为而非打卡数量"),
    FiveMethod("养正", "经审核的长期营养、环境与服务支持"),
)

/** 闭环状态机。 */
val LOOP_STEPS = listOf(
    LoopStep("观察", "硬件持续数据 + 神/食/境/体 四类资料自报/检查，分别标注来源与质量"),
    LoopStep("理解", "三层判断组织目标、假设与问题；无已批准对应不生成评分"),
    LoopStep("行动", "五法从批准动作库生成稀疏任务，不填满 60 格"),
    LoopStep("反馈", "执行记录区分自报/设备/人员记录，未完成如实分流"),
    LoopStep("调整", "复盘引用基线与可能影响结果的其他因素，决议进入下一阶段"),
)

/** OPC 标准的 7 个步骤。 */
val OPC_SOP_KEYS = listOf("认领欢迎", "最少资料", "设备指导", "任务确认", "日常跟进", "阶段复盘", "结束续服务")

/** SLA 分级。 */
val SLA_LEVELS = listOf(
    SlaLevel("P0", "紧急", "严重用药/质量/资料泄露线索（医疗、药学安全事件）", "立即", "按已批准紧急预案"),
    SlaLevel("P1", "关键业务", "处方真实性不明、资格失效、支付异常（影响本次关键业务）", "值班时段 30 分钟内", "阻断后按专业队列恢复"),
    SlaLevel("P2", "普通障碍", "设备断连、物流延期、待补资料（普通服务障碍）", "支持时段 2 小时内", "1 个工作日内明确下一步"),
    SlaLevel("P3", "体验建议", "普通功能或内容建议（体验/建议）", "1 个工作日内受理", "3 个工作日内反馈计划"),
)

/** 售后通用 8 步。 */
val AFTER_SALE_STEPS = listOf(
    "提交申请：选择事项类型，填写事实、影响范围与可继续动作",
    "受理登记：生成售后单并关联子订单/事件，给出受理凭证",
    "事实核验：按政策矩阵核验申请条件与质量事实",
    "责任判定：区分商家、物流、药品服务、机构等责任主体",
    "方案出具：退款、补发、换修或拒绝，均说明依据",
    "用户确认：方案经用户确认后执行，拒绝须说明救济路径",
    "执行处理：按金额算法退回或服务，记录至售后单",
    "回访结案：结案复核并回访，记录保留可回查",
)

/** 产品能力声明及开放状态（open / testing / closed）。 */
val CAPABILITIES = listOf(
    Capability("健康数据记录", "本人授权范围内的设备观察与自报记录", "open"),
    Capability("普通商品", "普通食品/用品，与药品、处方药分流", "open"),
    Capability("健康管理师服务", "资料协助、内容解释、设备指导、生活任务支持，不替代医疗行为", "open"),
    Capability("科普内容", "经审查素材库，公众科普不向特定医疗服务导流", "open"),
    Capability("医药域服务（复诊/处方/调配）", "测试环境验证中，未对外开放；开放以资质核验与公告为准", "testing"),
    Capability("在线接诊", "无真实医疗入口；本页与实际页面均不展示「正在接诊」", "closed"),
)

/** 能力状态 → 展示文案与色调。 */
fun capMeta(status: String): Pair<String, FsTone> = when (status) {
    "open" -> "已开通" to FsTone.Jade
    "testing" -> "验证中" to FsTone.Gold
    else -> "未开放" to FsTone.Neutral
}

/** 主线节点。 */
val THEORY_MAINLINE_NODES = listOf(
    MainlineNode("理解", "病种路径已发布", "1"),
    MainlineNode("评估", "四类资料 + 三层判断", "4+3"),
    MainlineNode("组合", "套餐 3 个模板", "3"),
    MainlineNode("支持", "单品 / 服务 10 项", "10"),
    MainlineNode("行动", "五法任务 126 项", "126"),
    MainlineNode("反馈", "复盘 8 份 → 调整", "8→2"),
)

/** 复盘状态。 */
val REVIEW_STATES = listOf(
    ReviewState("报告待生成", "阶段窗口结束，复盘报告未出"),
    ReviewState("待补数据", "资料完整度不足，先补数据再评价"),
    ReviewState("待复核", "报告已出，待复盘负责人确认"),
    ReviewState("已确认", "结论生效，驱动下一阶段计划版本"),
)

/** 数据验收门槛。 */
val DATA_GOV_ACCEPTANCE = listOf(
    "同一账号多家庭成员之间不串数据（按健康主体隔离）",
    "设备/账号解绑不篡改历史数据归属",
    "共享授权撤回后，对应访问立即失效",
)

/**
 * 专业体系页（二级页）。
 *
 * @param hideHeader true 时不显示本页自带的 [FsHeroCard] 页头与页脚；默认 false。
 */
@Composable
fun ProfessionalScreen(onBack: () -> Unit, onNavigate: (String) -> Unit, hideHeader: Boolean = false) {
    // The toast is taken from a composition local and later called like a function inside
    // giveFeedback.
    val toast = LocalFsToast.current
    /** 反馈只记本机（不发网络、不上传）。 */
    var feedback by remember { mutableStateOf<String?>(null) }
    // This record is not wrapped in remember, so it is rebuilt on every recomposition; only the
    // process section receives it.
    val approval = CondApproval(
        "糖代谢管理路径", "v1.0", "已发布",
        "医学负责人 · 已审（2026-09-25）",
        "服务负责人 · 已审（2026-09-26）",
        "内容负责人 · 已审（2026-09-27）",
    )
    // If the lookup for "map-101" returns null, the first mapping rule is used instead; first()
    // throws if that list is empty.
    val tq = MockIntel.mappingRuleOf("map-101") ?: MockIntel.mappingRules.first()

    // Any value other than "up" gets the "needs more" message, so "down" or any other string
    // produces the second toast. The stored value still keeps exactly what was passed.
    fun giveFeedback(value: String) {
        // Writing the remembered state recomposes readers such as the feedback section, which
        // receives this value below. The state lasts only while the screen stays in the
        // composition.
        feedback = value
        toast(if (value == "up") "已标记「有帮助」（仅本机，不会上传）" else "已标记「需补充」（仅本机，不会上传）")
    }

    // With hideHeader true, the header and the footer are both null, so the hero card and the
    // Disclaimer footer disappear together. The disclaimer card inside the body is still shown.
    FsScaffold(
        header = if (hideHeader) null else {
            { FsHeroCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Clip comes before background and clickable, so both the tinted fill and the
                    // press ripple follow the rounded chip shape. The whole 38dp box is the tap
                    // target for onBack.
                    Box(
                        Modifier
                            .size(38.dp)
                            .clip(RoundedCornerShape(FsTheme.shape.chip))
                            .background(FsTheme.colors.onBrandText.copy(alpha = 0.045f))
                            .clickable { onBack() },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The "返回" string serves as the icon's accessibility description.
                        Icon(Icons.Default.ArrowBack, "返回", Modifier.size(19.dp), tint = FsTheme.colors.onBrandText.copy(alpha = 0.7f))
                    }
                    Spacer(Modifier.width(FsTheme.space.sm))
                    Text("平台说明", style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.62f))
                }
                Text("专业体系", style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.onBrandText)
                Text("理论框架、专业团队、流程要求与合规承诺，成体系一页看懂", style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.62f))
            } }
        },
        footer = if (hideHeader) null else {
            { Disclaimer() }
        },
    ) {
        /** 免责声明置于页首：先声明「不提供医疗诊断」，再谈分层与术语。 */
        FsSectionCard {
            // This card is placed first in the body so that it appears even when the header and
            // footer are hidden.
            Text("重要声明", style = FsTheme.type.headingSm, color = FsTheme.colors.warn)
            Spacer(Modifier.height(FsTheme.space.xs))
            Text(FsLegal.DISCLAIMER_BRIEF, style = FsTheme.type.caption, color = FsTheme.colors.inkFaint)
        }

        // This section takes no parameters and has no navigation callback.
        ProfessionalTheorySection()
        // The team, process, compliance and data sections each receive onNavigate, so navigation
        // is decided by the caller of this screen.
        ProfessionalTeamSection(onNavigate)
        ProfessionalProcessSection(onNavigate, approval)
        ProfessionalComplianceSection(onNavigate)
        // The mapping rule resolved above is passed only to the data section.
        ProfessionalDataSection(onNavigate, tq)
        // The section gets the current selection together with a reference to the local setter, so
        // a tap updates this screen's state and shows the toast.
        ProfessionalFeedbackSection(feedback, ::giveFeedback)
    }
}
