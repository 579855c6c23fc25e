/*
 * Static data for the goal screens: the goal list, the main-line steps and the entry routes, plus
 * two functions that turn SleepFoundationRegistry.status into gate copy. foundationGateText
 * returns a sentence for each of the four statuses. gateChipOf returns a label and tone only for
 * disease goals, and only while the status is not Green. Both read the status on each call, so
 * their results follow whatever the registry holds at that moment.
 */
package com.vellenex.app.ui.goal

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus

/**
 * Only goals with disease = true get a chip from gateChipOf. Each of them carries a conditionId.
 * "fatigue" reuses the "sleep" key.
 */
val goals = listOf(
    Goal("sleep", "睡不好", Icons.Default.Star, true, "sleep", conditionId = "cond-501", disease = true, reviewRequired = true),
    Goal("fatigue", "白天疲乏", Icons.Default.Email, true, "sleep"),
    Goal("hypertension", "血压管理", Icons.Default.Favorite, true, "hypertension", conditionId = "cond-504", disease = true),
    Goal("diabetes", "糖代谢管理", Icons.Default.Info, true, "glucose", conditionId = "cond-502", disease = true),
    Goal("gout", "尿酸 · 痛风", Icons.Default.ShoppingCart, true, "uric_acid", conditionId = "cond-503", disease = true),
    Goal("lipids", "血脂异常", Icons.Default.Info, true, "lipids", note = "已发布 · 基础 / 标准组合", expandable = true),
    Goal("rhinitis", "鼻炎 / 鼻塞", Icons.Default.Info, true, "rhinitis", note = "已发布 · 基础 / 标准组合", expandable = true),
    Goal("male", "男性活力", Icons.Default.Person, true, "male", note = "性功能专项 · 三档 · 先 1 对 1 确认", expandable = true),
    Goal("female", "女性抗衰", Icons.Default.AccountCircle, true, "female", note = "已发布 · 基础 / 标准组合", expandable = true),
    Goal("senior", "银发防老年痴呆", Icons.Default.Lock, true, "senior", note = "已发布 · 基础 / 标准组合", expandable = true)
)

/** 主线流程中的一步：名称与说明。 */
data class Step(val title: String, val desc: String)

/**
 * Six steps in display order, from reading material first to the coordination plan last.
 */
val MAIN_LINE = listOf(
    Step("科普", "先客观了解，不登录也可读"),
    Step("授权与资料", "最小必需自报信息（神/食/境/体 四类资料）+ 隐私授权"),
    Step("设备 / 补资料", "有设备更好，没有也能继续；病历识别后确认来源时间"),
    Step("三层与四类资料观察", "先看整体状态，再看关联假设，最后落到具体指标；资料按 神/食/境/体 对齐"),
    Step("必要转介", "仅在超出生活行动范围时，经合法机构进入"),
    Step("协调计划", "观察—理解—行动—反馈的协调安排")
)

const val MAIN_LINE_NOW = 1

/**
 * Each entry passes its route positionally. Three of the six ("new", "diagnosed" and "noDevice")
 * share "app/onboarding", and the others go to the devices, family and orders routes.
 */
val entries = listOf(
    Entry("new", Icons.Default.Person, "未确诊 · 新用户", "从关注目标开始，逐步建档", "app/onboarding", "主入口"),
    Entry("diagnosed", Icons.Default.Edit, "已有诊断 · 上传病历", "既往病历 OCR 识别，确认来源时间后进入证据", "app/onboarding", "补资料"),
    Entry("hasDevice", Icons.Default.Info, "已有设备", "先绑定设备，数据让观察更连续", "app/devices", "可选"),
    Entry("noDevice", Icons.Default.Star, "暂无设备", "无设备也能开始，自报资料同样有效", "app/onboarding", "可选"),
    Entry("familyBuy", Icons.Default.AccountCircle, "家人代购", "付款人与服务对象分离，各自授权、分别服务", "app/family", "代购"),
    Entry("boughtFirst", Icons.Default.ShoppingCart, "先购套餐 · 认领订单", "付款只是交易环节，认领订单后仍需完成授权与资料", "app/orders", "认领")
)

/** Gate copy for disease plans, driven by the sleep foundation status. */
fun foundationGateText(): String = when (SleepFoundationRegistry.status) {
    // The when expression has no else branch, so adding a FoundationStatus value will fail to
    // compile until a text is given for it here and in gateChipOf.
    FoundationStatus.Red -> "先处理基础并转专业评估。"
    FoundationStatus.Yellow -> "先启动基础任务 2 周，疾病处方仅低剂量/监测。"
    FoundationStatus.Green -> "基础稳定，疾病处方可按批准方案并行启动。"
    FoundationStatus.Unknown -> "先补基础最小集；基础不足时不生成默认处方。"
}

/** 软闸门：疾病目标卡的基础状态提示；非疾病目标或基础稳定时返回 null。 */
fun gateChipOf(goal: Goal): Pair<String, FsTone>? {
    // Goals without disease = true, such as "fatigue" or "lipids", return null before the status
    // is read.
    if (!goal.disease) return null
    return when (SleepFoundationRegistry.status) {
        FoundationStatus.Red -> "基础优先" to FsTone.Risk
        FoundationStatus.Yellow -> "需先稳基础" to FsTone.Gold
        FoundationStatus.Unknown -> "待补基础资料" to FsTone.Neutral
        // A Green status also yields null, so callers cannot tell a stable disease goal from a
        // non-disease goal. For example, "diabetes" under Yellow yields ("需先稳基础", Gold), while
        // under Green it shows no chip.
        FoundationStatus.Green -> null
    }
}
