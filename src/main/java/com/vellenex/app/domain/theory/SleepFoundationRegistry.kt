/*
 * Holds the static configuration of a sleep foundation layer shared by the chronic-disease
 * pathways, plus one observable runtime state. The configuration covers seven observation
 * dimensions, one gate per status, per-pathway dependency levels, start orders and the
 * multi-disease overview. It also lists conflicts and the shared service rule. The current status,
 * label and summary are all read through `runtime`, which starts as Unknown and is replaced as a
 * whole object. `needsStabilizing` uses that status by default, while `gateFor` maps any status
 * passed to it onto its allowed and deferred lists. Pathway records are joined by id strings such
 * as "cond-502" across `dependencies`, `singleDiseasePlans` and `multiDiseaseLayers`. A pathway
 * with no entry in `dependencies` falls back to `defaultFoundationDependency`, and the observation
 * helpers classify device capabilities by substring and metrics by lowercase key or by `Metric`
 * value.
 */
package com.vellenex.app.domain.theory

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.vellenex.app.domain.Metric

/**
 * 睡眠基础注册表：节律/恢复基础的静态配置（观察维度、门控、疾病依赖、启动顺序、
 * 多病种总览、冲突与服务规则）以及可观察的运行时状态。
 *
 * 节律/恢复基础是多病种共用前置层，只决定处方启动顺序与安全边界，不生成病情判断。
 */
object SleepFoundationRegistry {

    /** 基础状态。 */
    enum class FoundationStatus(val label: String) {
        /**
         * Each status here has exactly one entry in `gates`, and that gate's label repeats this
         * enum label word for word, so a change to a label must be made in both places.
         */
        Green("已稳定 · 可并行"),
        Yellow("观察期 · 暂缓加量"),
        /**
         * Red and Yellow are the two statuses for which `needsStabilizing` returns true; Green and
         * Unknown both return false.
         */
        Red("需处理 · 转专业评估"),
        /**
         * Unknown is the status of the initial runtime state. Its gate is the last element of
         * `gates`, which `gateFor` also returns when it finds no match, so it must stay last.
         */
        Unknown("资料还不够"),
    }

    /** 疾病路径的激活策略。 */
    enum class ActivationMode(val label: String) {
        /**
         * The `label` is generic text; each `SingleDiseasePlan` carries its own `modeLabel` (for
         * example "基础先行 · 低剂量并行"), so a screen can show the two independently.
         */
        Parallel("可并行"),
        FoundationFirst("基础先行"),
        Paused("暂停"),
        NotStarted("未启动"),
    }

    /** 疾病路径对基础的依赖等级。 */
    enum class DependencyLevel(val label: String) {
        /**
         * `defaultFoundationDependency` maps the metabolic-endocrine and neuro-psychiatric-sleep
         * categories to High.
         */
        High("高依赖"),
        Medium("中依赖"),
        /**
         * `defaultFoundationDependency` returns Low for any category it does not list by name.
         */
        Low("低依赖"),
    }

    /** 观察数据来源。 */
    enum class FoundationSource(val label: String) {
        /**
         * The duration and breathing dimensions use Device, and the device note constant names
         * exactly those, plus continuity, as device-supported dimensions.
         */
        Device("设备"),
        SelfReported("自报"),
        Professional("专业"),
        /**
         * Used by the continuity dimension, where the device observation and the self-reported
         * night wakings are shown side by side rather than merged into one result.
         */
        Mixed("设备+自报"),
    }

    /** 多病种总览中的角色。 */
    enum class LayerRole(val label: String) {
        /**
         * In `multiDiseaseLayers` only the "cond-501" entry has this role; every other entry is a
         * Disease layer.
         */
        Foundation("基础层"),
        Disease("疾病层"),
    }

    /** 基础运行时状态。 */
    data class RuntimeState(
        val status: FoundationStatus,
        val statusLabel: String,
        val summary: String,
    )

    // ---- 基础上下文 ----

    /** 名称。 */
    val name: String = "睡眠基础"

    /** 当前状态值（取自运行时状态）。 */
    val status: FoundationStatus get() = runtime.status

    /** 当前状态文字标签。 */
    val statusLabel: String get() = runtime.statusLabel

    /** 当前状态摘要。 */
    val summary: String get() = runtime.summary

    /** 共用复评节奏。 */
    val reviewCadence: String =
        "2 周基础复盘；达标后进入疾病处方加量讨论；基础每月复评。"

    /** 共用边界说明。 */
    val boundary: String =
        "节律/恢复基础是多病种共用前置层，不等同于病因，也不承诺「基础稳了慢病就好转」。" +
            "基础只决定处方启动顺序与安全边界；失眠只是目录中的一种。"

    /** 共用边界注。 */
    val foundationBoundary: String =
        "节律/恢复基础是共同前置，不是「先治失眠」；基础达标只表示可以讨论" +
            "疾病处方加量，不表示疾病好转或逆转。"

    /** 尚无睡眠记录时的初始运行时状态。 */
    private val unknownRuntime = RuntimeState(
        FoundationStatus.Unknown,
        "资料还不够 · 先记录一晚睡眠",
        "本机还没有睡眠记录；补齐后再判断基础状态，不生成默认处方。",
    )

    /**
     * This is Compose snapshot state, so composables that read `status`, `statusLabel`, `summary`
     * or the default argument of `needsStabilizing` recompose when the property is assigned.
     * Assign a complete new `RuntimeState` so that the three fields never come from different
     * updates. Until an assignment happens, every reader sees the Unknown record, whose label text
     * differs from `FoundationStatus.Unknown.label`.
     */
    var runtime: RuntimeState by mutableStateOf(unknownRuntime)

    // ---- 观察维度 ----

    /** 单个基础观察维度。 */
    data class FoundationDimension(
        val key: String,
        val label: String,
        val value: String,
        val status: FoundationStatus,
        val source: FoundationSource,
        val note: String,
    )

    /** 基础七维观察表。 */
    val dimensions: List<FoundationDimension> = listOf(
        FoundationDimension(
            "duration", "睡眠时长", "暂无数据",
            FoundationStatus.Yellow, FoundationSource.Device,
            "设备分期为按设备推算，跨型号不可直接比较",
        ),
        FoundationDimension(
            "continuity", "睡眠连续性", "暂无数据",
            FoundationStatus.Yellow, FoundationSource.Mixed,
            "设备观察 + 自报夜醒次数并列，不自动合并结论",
        ),
        FoundationDimension(
            "rhythm", "昼夜节律", "暂无数据",
            FoundationStatus.Yellow, FoundationSource.SelfReported,
            "固定起床时间优先于强制提前入睡",
        ),
        FoundationDimension(
            "daytime", "白天功能", "暂无数据",
            FoundationStatus.Yellow, FoundationSource.SelfReported,
            "自报为主，不转换为心理或疾病诊断",
        ),
        FoundationDimension(
            "breathing", "呼吸风险观察", "暂无数据",
            FoundationStatus.Green, FoundationSource.Device,
            "仅为风险观察，非诊断；疑似 OSAHS 转专业队列",
        ),
        FoundationDimension(
            "environment", "睡眠环境", "暂无数据",
            FoundationStatus.Yellow, FoundationSource.SelfReported,
            "已有遮光条件优先复用，不强推购买",
        ),
        FoundationDimension(
            "behavior", "行为节律", "暂无数据",
            FoundationStatus.Yellow, FoundationSource.SelfReported,
            "与工作日班次冲突时由用户选择可执行窗口",
        ),
    )

    // ---- 状态门控 ----

    /** 某一基础状态下允许与暂缓的内容。 */
    data class FoundationGate(
        val status: FoundationStatus,
        val label: String,
        val summary: String,
        val allowed: List<String>,
        val deferred: List<String>,
        val review: String,
    )

    /** 各基础状态的门控规则；最后一项为兜底。 */
    val gates: List<FoundationGate> = listOf(
        FoundationGate(
            FoundationStatus.Green, "已稳定 · 可并行",
            "基础稳定，疾病特异处方可按批准路径并行启动。",
            listOf("基础维持任务", "疾病监测", "疾病特异运动/饮食/穴位处方", "按路径加量"),
            emptyList(), "按疾病路径复盘节奏；基础每月复评一次。",
        ),
        FoundationGate(
            FoundationStatus.Yellow, "观察期 · 暂缓加量",
            "基础仍在观察期：先做基础任务与低负担动作，疾病特异加量暂缓（不是先治失眠）。",
            listOf("基础任务", "疾病监测", "低剂量运动/饮食", "安全筛查与补资料"),
            listOf("疾病特异处方加量", "高负担运动", "多病种同时加量", "针灸/医疗处方按医师判断"),
            "连续记录满 2 周后复盘；达标后再讨论疾病处方加量。",
        ),
        FoundationGate(
            FoundationStatus.Red, "需处理 · 转专业评估",
            "基础存在需要尽快处理的情形，加量暂停并转专业评估。",
            listOf("安全筛查", "监测", "转介", "基础低风险支持"),
            listOf("疾病特异运动处方", "疾病特异饮食加量", "针灸/医疗处方（除医师判断）"),
            "专业评估后重新决定；不得用默认规则推进。",
        ),
        FoundationGate(
            FoundationStatus.Unknown, "资料还不够",
            "基础资料不足，先补最小集；不生成默认处方。",
            listOf("补资料", "监测", "教育"),
            listOf("疾病特异处方", "加量", "多病种叠加"),
            "资料补齐后重新评估。",
        ),
    )

    // ---- 疾病依赖矩阵 ----

    /** 疾病路径对基础的依赖说明。 */
    data class PathwayDependency(
        val pathwayId: String,
        val name: String,
        val level: DependencyLevel,
        val rationale: String,
        val gateNote: String,
    )

    /** 已单独配置依赖的疾病路径。 */
    val dependencies: List<PathwayDependency> = listOf(
        PathwayDependency(
            "cond-502", "糖代谢管理", DependencyLevel.High,
            "睡眠不足与昼夜节律紊乱可能影响胰岛素敏感性与食欲调节；仅为待验证关联，不作因果结论。",
            "待稳定期保留血糖监测与低剂量餐后步行，暂缓抗阻与处方加量。",
        ),
        PathwayDependency(
            "cond-504", "血压管理", DependencyLevel.High,
            "睡眠连续性与夜间血压节律、交感兴奋相关；需结合夜间血压与用药背景，不单独原因。",
            "待稳定期保留家庭血压与低钠，低强度有氧从 10–15 分钟起步，暂缓抗阻加量。",
        ),
        PathwayDependency(
            "cond-503", "尿酸管理", DependencyLevel.Medium,
            "夜间脱水、呼吸暂停与尿酸波动可能相关；需与饮酒、饮食、肾功能一并评估。",
            "待稳定期保留饮水、低嘌呤与尿酸检查，运动以低强度有氧为主。",
        ),
        PathwayDependency(
            "cond-501", "睡眠困扰", DependencyLevel.High,
            "睡眠路径本身即基础；基础任务与睡眠路径任务合并计数，不重复打卡。",
            "基础任务优先；睡眠路径的安神/定志任务与基础共享执行记录。",
        ),
    )

    // ---- 单病种路径启动顺序 ----

    /** 单病种路径的启动顺序。 */
    data class SingleDiseasePlan(
        val pathwayId: String,
        val name: String,
        val mode: ActivationMode,
        val modeLabel: String,
        val order: List<PlanStep>,
        val notes: List<String>,
    )

    /**
     * The `step` text carries its own number prefix ("1. 基础评估"). Display order comes from the list
     * order, so when steps are inserted or reordered the prefixes must be renumbered by hand.
     */
    data class PlanStep(
        val step: String,
        val detail: String,
        val gate: String,
    )

    /** 各单病种路径的启动顺序。 */
    val singleDiseasePlans: List<SingleDiseasePlan> = listOf(
        SingleDiseasePlan(
            "cond-501", "单病种 · 睡眠困扰", ActivationMode.FoundationFirst, "基础即主路径",
            listOf(
                PlanStep("1. 基础评估", "睡眠日记 + 设备分期 + 白天功能自评", "资料最小集"),
                PlanStep("2. 基础任务", "固定起床、咖啡因截止、睡前安神、卧室环境", "待稳定可启动"),
                PlanStep("3. 睡眠路径任务", "与基础共享执行记录，不重复打卡", "合并计数"),
                PlanStep("4. 2 周复盘", "睡眠效率、夜醒、白天精力；不合成总分", "基础复盘"),
            ),
            listOf(
                "睡眠路径本身就是基础，不需要再叠加一层疾病特异处方。",
                "疑似呼吸暂停转专业队列，不在本路径自行处理。",
            ),
        ),
        SingleDiseasePlan(
            "cond-502", "单病种 · 糖代谢管理", ActivationMode.FoundationFirst, "基础先行 · 低剂量并行",
            listOf(
                PlanStep("1. 基础评估", "睡眠时长/连续性/节律 + 白天功能", "待稳定"),
                PlanStep("2. 基础任务", "固定起床、咖啡因截止、睡眠环境", "先启动 2 周"),
                PlanStep("3. 疾病监测", "空腹 + 三餐后 2h 血糖，保留质量标注", "可并行"),
                PlanStep("4. 低剂量运动/饮食", "餐后步行 10 分钟起步；RS3 先从 1 餐开始", "低剂量"),
                PlanStep("5. 2 周基础复盘", "基础达标后再加量；未达标维持低剂量", "上调条件"),
            ),
            listOf(
                "不把睡眠改善当作降糖疗效；血糖结果与基础执行分开评价。",
                "抗阻训练与处方加量放在基础达标后。",
            ),
        ),
        SingleDiseasePlan(
            "cond-504", "单病种 · 血压管理", ActivationMode.FoundationFirst, "基础先行 · 监测并行",
            listOf(
                PlanStep("1. 基础评估", "睡眠连续性 + 夜间血压背景", "待稳定"),
                PlanStep("2. 基础任务", "固定起床、睡前安神、卧室环境", "先启动 2 周"),
                PlanStep("3. 家庭血压", "早晚各 1 次；复盘前连续 7 天", "可并行"),
                PlanStep("4. 低钠/低强度有氧", "限钠先行；有氧 10–15 分钟起步", "低剂量"),
                PlanStep("5. 2 周基础复盘", "基础达标后再加抗阻/加量", "上调条件"),
            ),
            listOf(
                "不因单次血压读数自行改药；医疗调整由医师决定。",
                "睡眠与血压的关联只写待验证，不写因果。",
            ),
        ),
        SingleDiseasePlan(
            "cond-503", "单病种 · 尿酸管理", ActivationMode.FoundationFirst, "基础先行 · 饮水/检查并行",
            listOf(
                PlanStep("1. 基础评估", "睡眠连续性 + 夜间脱水/呼吸风险", "待稳定"),
                PlanStep("2. 基础任务", "固定起床、咖啡因截止、睡眠环境", "先启动 2 周"),
                PlanStep("3. 尿酸检查/饮水", "尿酸检查为必备最小集；分次饮水", "可并行"),
                PlanStep("4. 低嘌呤/低强度有氧", "低嘌呤先行；运动低强度、避免脱水", "低剂量"),
                PlanStep("5. 2 周基础复盘", "基础达标后再讨论运动加量", "上调条件"),
            ),
            listOf(
                "急性发作期暂停运动并转专业；不自行加药。",
                "饮水限制须结合心肾功能，由专业人员确认。",
            ),
        ),
    )

    // ---- 多病种总览 ----

    /** 多病种总览中的一层（基础层或疾病层）。 */
    data class MultiDiseaseLayer(
        val pathwayId: String,
        val name: String,
        val role: LayerRole,
        val status: String,
        val stage: String,
        val burden: String,
        val gate: String,
        val purchased: Boolean,
    )

    /** 多病种总览。 */
    val multiDiseaseLayers: List<MultiDiseaseLayer> = listOf(
        MultiDiseaseLayer(
            "cond-501", "节律/恢复基础（含失眠路径）", LayerRole.Foundation,
            "待稳定 · 基础观察 2 周", "调整观察",
            "基础任务约 20–25 分钟/日", "基础达标后才允许疾病处方加量（失眠仅为目录病种之一）", true,
        ),
        MultiDiseaseLayer(
            "cond-504", "高血压管理", LayerRole.Disease,
            "在服 · 监测并行", "规范管理", "家庭血压 + 低钠 + 低强度有氧约 20 分钟/日",
            "可并行监测与低剂量；抗阻/加量暂缓", true,
        ),
        MultiDiseaseLayer(
            "cond-502", "糖代谢管理", LayerRole.Disease,
            "已购 · 未启动", "资料准备", "启动后预计 20 分钟/日",
            "基础达标后启动；当前仅保留监测", true,
        ),
        MultiDiseaseLayer(
            "cond-503", "尿酸管理", LayerRole.Disease,
            "关注 · 未购买", "未启动", "未购买不产生在服实例",
            "不生成虚构的在服数据；可先做科普与检查", false,
        ),
    )

    /** 多病种启动顺序中的一步。 */
    data class MultiDiseaseActivation(
        val order: Int,
        val layer: String,
        val action: String,
        val gate: String,
        val tone: String,
    )

    /** 多病种启动顺序。 */
    val multiDiseaseActivation: List<MultiDiseaseActivation> = listOf(
        MultiDiseaseActivation(1, "睡眠基础", "启动基础任务与睡眠日记", "本周", "jade"),
        MultiDiseaseActivation(2, "高血压管理", "保留家庭血压与低钠；有氧 10–15 分钟", "与基础并行", "gold"),
        MultiDiseaseActivation(3, "糖代谢管理", "仅保留血糖监测；不启动加量", "基础达标后", "gray"),
        MultiDiseaseActivation(4, "尿酸管理", "科普 + 检查建议；未购不生成在服实例", "购买/评估后", "gray"),
    )

    // ---- 基础与疾病处方的冲突 ----

    /** 基础任务与疾病处方之间的一条冲突及其处理方式。 */
    data class FoundationConflict(
        val id: String,
        val pair: String,
        val desc: String,
        val resolution: String,
        val owner: String,
        val tone: String,
    )

    /** 已知冲突表。 */
    val foundationConflicts: List<FoundationConflict> = listOf(
        FoundationConflict(
            "fc-01", "基础早睡 vs 高血压晨练",
            "晨练时段与固定起床/通勤冲突时，先保证固定起床，再选择可执行的运动窗口。",
            "由用户选择窗口；不强制同一时点，不牺牲基础。",
            "用户 + 健康管理师", "gold",
        ),
        FoundationConflict(
            "fc-02", "咖啡因截止 vs 夜班/照护",
            "工作日班次无法在睡前 8 小时截止时，记录实际窗口并降低对基础的期望。",
            "个体化窗口；不把不可执行方案计为不完成情况。",
            "用户 + 健康管理师", "gold",
        ),
        FoundationConflict(
            "fc-03", "DASH 高钾 vs 肾功能",
            "肾功能不全时高钾食物须专业评估；资料缺失不给默认结论。",
            "转营养/医师复核；不以默认规则覆盖限制。",
            "营养/医师", "blue",
        ),
        FoundationConflict(
            "fc-04", "低嘌呤 vs 糖代谢能量",
            "低嘌呤与主食/总能量需合并评估，不能单路径叠加限制。",
            "合并营养评估；必要时降低单路径强度。",
            "营养师", "blue",
        ),
        FoundationConflict(
            "fc-05", "针灸/医疗处方",
            "不共享：每条针灸/医疗处方独立签署、独立疗程，不并入基础共享组。",
            "独立签署与服务；用户端不自行打卡。",
            "医师/机构", "gray",
        ),
    )

    // ---- 基础共享服务规则 ----

    /** 基础共享服务规则。 */
    data class FoundationServiceRule(
        val serviceId: String,
        val name: String,
        val appliesToAllChronicPathways: Boolean,
        val excludedPathwayIds: Set<String>,
        val seller: String,
        val priceNote: String,
        val substituteNote: String,
        val burden: String,
        val hdebDomain: String,
        val wuMethod: String,
    )

    // ---- 基础共享动作（与失眠路径共享，不重复打卡）----

    /** 与基础共享执行记录的处方条目 id。 */
    val sharedItemIds: List<String> = listOf(
        "rxi-slp-mind-01", "rxi-slp-diet-01", "rxi-slp-diet-02",
        "rxi-slp-env-01", "rxi-slp-mon-01",
    )

    /** 共用停止与就医条件。 */
    val stopConditions: List<String> = listOf(
        "出现胸痛、明显气短、晕厥等急性信号：停止运动并就医",
        "疑似呼吸暂停（打鼾伴憋醒、白天过度嗜睡、夜间血氧持续偏低）：转专业队列",
        "情绪明显恶化或出现自伤念头：转专业/急诊",
    )

    // ---- 过程与结果指标 ----

    /** 各维度的过程与结果指标。 */
    val outcomeMetrics: List<FoundationMetric> = listOf(
        FoundationMetric(
            "duration", "睡眠时长", "基础任务执行天数", "近 7 晚均值", "设备分期为按设备推算",
        ),
        FoundationMetric(
            "continuity", "睡眠连续性", "夜醒记录完整性", "夜醒次数 / 睡眠效率", "设备与自报并列",
        ),
        FoundationMetric(
            "rhythm", "昼夜节律", "固定起床执行率", "入睡/起床时间波动", "不强制提前入睡",
        ),
        FoundationMetric(
            "daytime", "白天功能", "精力自评完成率", "精力自评 1–5", "不转换为诊断",
        ),
        FoundationMetric(
            "breathing", "呼吸风险观察", "夜间血氧覆盖", "最低 SpO₂ / 呼吸事件观察", "非诊断；就医提醒转专业",
        ),
    )

    /** 单个维度的过程/结果指标。 */
    data class FoundationMetric(
        val key: String,
        val label: String,
        val process: String,
        val outcome: String,
        val note: String,
    )

    /** 属于基础观察的指标 key（小写）。 */
    val foundationObservationMetrics: Set<String> = setOf(
        "hr",
        "spo2",
        "hrv",
        "sleep",
        "breath",
    )

    /**
     * 未单独配置依赖的疾病路径按目录分类给出默认依赖等级；
     * 未列出的分类一律为低依赖。
     */
    fun defaultFoundationDependency(pathwayId: String, category: String): PathwayDependency {
        // The match is on the exact category string. For example, "心脑血管" gives Medium, while "心血管"
        // or a string with trailing spaces falls through to Low.
        val level = when (category) {
            "代谢内分泌" -> DependencyLevel.High
            "呼吸耳鼻喉" -> DependencyLevel.Medium
            "心脑血管" -> DependencyLevel.Medium
            "神经精神睡眠" -> DependencyLevel.High
            else -> DependencyLevel.Low
        }
        // Turns the level into the single character placed inside the rationale text. The `when`
        // has no else branch, so adding a `DependencyLevel` value stops this from compiling until
        // a branch is added.
        val lvl = when (level) {
            DependencyLevel.High -> "高"
            DependencyLevel.Medium -> "中"
            DependencyLevel.Low -> "低"
        }
        // `name` is the category, not a pathway name. For pathway "cond-999" in category "心脑血管",
        // the rationale becomes "按「心脑血管」分类默认规则（中依赖），待专业确认；…". The `gateNote` is the same text for
        // every category.
        return PathwayDependency(
            pathwayId = pathwayId,
            name = category,
            level = level,
            rationale = "按「$category」分类默认规则（${lvl}依赖），待专业确认；" +
                "仅影响处方启动顺序与上调条件，不表示睡眠是疾病病因。",
            gateNote = "按当前基础状态执行：待稳定仅保留监测与低剂量/支持性条目，" +
                "加量须待 2 周基础复盘；待改善时先转专业评估。",
        )
    }

    /** 睡眠基础服务规则。 */
    val foundationService = FoundationServiceRule(
        serviceId = FOUNDATION_SERVICE_ID,
        name = "睡眠基础（必含基础服务）",
        appliesToAllChronicPathways = true,
        excludedPathwayIds = setOf("sleep"),
        seller = "示例机构",
        priceNote = "¥0.00：基础服务已含在慢病管理服务内，不单独计价、不可移除。" +
            "启动条件：建档后即启动基础观察与任务",
        substituteNote = "——（基础服务，无用品替代；不接受移除）",
        burden = "基础任务约 20–25 分钟/日，与疾病任务合并计数，不重复打卡",
        hdebDomain = "B",
        wuMethod = "安神",
    )

    // ---- 查询 ----

    /** 路径是否包含睡眠基础服务。 */
    fun includesFoundation(pathwayId: String): Boolean =
        foundationService.appliesToAllChronicPathways &&
            pathwayId !in foundationService.excludedPathwayIds

    /** 查找单独配置的路径依赖；未配置时返回 null。 */
    fun foundationByPathway(pathwayId: String): PathwayDependency? =
        dependencies.find { it.pathwayId == pathwayId }

    /** 按状态取门控规则；找不到时用最后一项。 */
    fun gateFor(status: FoundationStatus): FoundationGate =
        gates.find { it.status == status } ?: gates.last()

    /** 基础是否处于需先稳定的状态（黄/红）。 */
    fun needsStabilizing(status: FoundationStatus = this.status): Boolean =
        status == FoundationStatus.Yellow || status == FoundationStatus.Red

    /** 设备能力列表中是否含有基础观察能力。 */
    fun isFoundationObservationDevice(capabilities: List<String>): Boolean =
        capabilities.any { isFoundationObservationCapability(it) }

    /** 能力名称是否包含任一基础观察能力识别词。 */
    fun isFoundationObservationCapability(name: String): Boolean =
        foundationObservationCapabilities.any { name.contains(it) }

    /** 指标 key（不区分大小写）是否属于基础观察指标。 */
    fun isFoundationObservationMetric(key: String): Boolean =
        key.lowercase() in foundationObservationMetrics

    /** 指标枚举是否属于基础观察指标。 */
    fun isFoundationObservationMetric(metric: Metric?): Boolean = when (metric) {
        // This is kept in step with the lowercase keys in `foundationObservationMetrics` (hr,
        // spo2, hrv, sleep, breath) by hand: adding a metric to one list does not add it to the
        // other. A null metric returns false.
        Metric.HEART_RATE, Metric.SPO2, Metric.HRV,
        Metric.SLEEP_SUMMARY, Metric.BREATH_RATE -> true
        else -> false
    }

    // ---- 常量 ----

    const val FOUNDATION_SERVICE_ID = "svc-sleep-foundation"
    /**
     * The three dimensions named here, duration, continuity and breathing risk, are exactly those
     * whose `dimensions` entries use Device or Mixed as their source.
     */
    const val FOUNDATION_DEVICE_NOTE =
        "设备数据支持基础七维度中的时长、连续性、呼吸风险观察；按设备推算不跨型号比较。"
    /**
     * The text limits what low foundation coverage affects: it restricts only the judgments that
     * depend on it.
     */
    const val FOUNDATION_MICROCHECK_NOTE =
        "微体检只作趋势参考，不构成诊断；基础覆盖不足只限制依赖它的判断。"
    /**
     * These are `const` values, so they are inlined where used and can appear in annotations or as
     * `when` branch values.
     */
    const val FOUNDATION_MEASURE_NOTE = "单次测量只说明观察值，不判断疾病好转或处方有效。"
    /**
     * Short disclaimer text stating that only on-device samples are read and that nothing here
     * replaces a diagnosis.
     */
    const val DISCLAIMER = "只读本机样本 · 不替代诊断"
    /**
     * The wording describes the case where `foundationByPathway` returns null and the level comes
     * from `defaultFoundationDependency`.
     */
    const val DEFAULT_DEPENDENCY_NOTE = "该病种未单独配置基础依赖，按分类默认规则，待专业确认"
    /**
     * Device-level tag text. The capability-level tag below is a separate string, so a device and
     * each of its capabilities can be labelled differently.
     */
    const val FOUNDATION_DEVICE_TAG = "基础观察设备"
    /**
     * Capability-level tag text, kept separate from the device tag above.
     */
    const val FOUNDATION_CAPABILITY_TAG = "基础观察"

    /** 基础观察能力识别词（按名称包含匹配）。 */
    val foundationObservationCapabilities = listOf("睡眠分期", "睡眠", "心率", "血氧", "HRV")
}
