/*
 * Shows a package landing flow that either hands off to A47RecommendationScreen when pathway is
 * "recommend", or builds a plan recommendation for the current subject and lets the user refine it
 * before opening a comparison. Subject id, journey state and disease focus are collected from
 * their stores, the evidence is narrowed to that subject, and PlanRecommendationEngine turns them
 * into rec. Goal and budget chip state is seeded from rec, and one shared flag decides whether the
 * summary text and the main compare button use rec or the hand-picked goal and budget. Each
 * callback that leaves the screen (onOpenCompare, onOpenAll) fires after an analytics event.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.domain.care.PlanRecommendationEngine
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.health.A47RecommendationScreen

/**
 * Goal chips. Each key is compared with rec.pathwayId to preselect a goal, and it is sent as the
 * pathway once the compare target follows the chips. A recommendation pathway missing from this
 * list falls back to the first entry.
 */
private val GOALS = listOf(
    GoalOption(
        "sleep",
        "睡眠与节律",
        "入睡难、易醒、深睡不足"
    ),
    GoalOption(
        "hypertension",
        "血压管理",
        "家庭血压偏高或波动"
    ),
    GoalOption(
        "glucose",
        "血糖与代谢",
        "空腹/餐后血糖、体重腰围"
    ),
    GoalOption(
        "uric_acid",
        "尿酸管理",
        "高尿酸、痛风间歇期"
    )
)

/**
 * Budget chips. The key only drives chip selection, while the tier text is shown on the chip and
 * is also sent as the compare tier once a goal or budget has been picked by hand.
 */
private val BUDGETS = listOf(
    BudgetOption(
        "lite",
        "先起步",
        "基础组合",
        "核心动作与基础支持"
    ),
    BudgetOption(
        "core",
        "均衡投入",
        "标准组合",
        "数据 + 服务 + 营养"
    ),
    BudgetOption(
        "full",
        "含医疗分支",
        "全程组合",
        "医疗与药品服务"
    )
)

/**
 * Supply chips. The selected entry's description appears only in the summary text after a goal or
 * budget tap, and it never reaches onOpenCompare or analytics.
 */
private val SUPPLIES = listOf(
    SupplyOption(
        "none",
        "没有",
        "需要平台配齐"
    ),
    SupplyOption(
        "some",
        "有一部分",
        "可先核对已有用品"
    ),
    SupplyOption(
        "unsure",
        "不确定",
        "进入对比后逐项确认"
    )
)

/**
 * pathway is only checked for the value "recommend"; any other value, including null, shows the
 * landing flow below.
 */
@Composable
fun PackageLandingScreen(
    pathway: String? = null,
    onOpenCompare: (pathway: String, tier: String?) -> Unit,
    onOpenAll: () -> Unit,
    onOpenRecommendation: (String) -> Unit = {}
) {
    // Returns before any state is remembered. In the recommendation branch none of the stores
    // below are read, and no view event is tracked here.
    if (pathway == "recommend") {
        A47RecommendationScreen(onOpenRecommendation)
        return
    }
    // Each collectAsState subscribes to a store, so an emission from any of them recomposes the
    // screen and can change the remember keys below.
    val sid = SubjectSession.currentId.collectAsState().value
    val journey = JourneyStore.state.collectAsState().value
    val focusIds = DiseaseFocusStore.ids.collectAsState().value
    val focusId = DiseaseFocusStore.selectedId.collectAsState().value
    val allEv = journey.evidence
    // Keying on both the evidence list and sid filters again when the journey emits new evidence
    // or the subject switches. Evidence of other subjects never reaches the engine.
    val ev = remember(allEv, sid) { allEv.filter { it.subjectId == sid } }
    // The engine reruns only when one of these five keys changes. SleepFoundationRegistry.status
    // and the MockFixtures lists are read inside the block but are not keys, so a change there
    // alone keeps the cached rec.
    val rec = remember(
        sid, journey, ev, focusIds, focusId
    ) {
        PlanRecommendationEngine.recommend(
            subjectId = sid,
            journey = journey,
            evidence = ev,
            foundationStatus = SleepFoundationRegistry.status,
            focusIds = focusIds,
            selectedDiseaseId = focusId,
            sleepTiers = MockFixtures.sleepTiers,
            chronicPackages = MockFixtures.chronicPackages,
            catalogTiers = MockFixtures.catalogTiers
        )
    }
    // This state is seeded again whenever rec.pathwayId changes, which discards a hand-picked
    // goal. For example, pathwayId "glucose" selects the glucose chip, while a pathwayId absent
    // from GOALS selects "sleep".
    val (goalKey, setGoalKey) =
        remember(rec.pathwayId) {
            mutableStateOf(
                GOALS.find { it.key == rec.pathwayId }
                    ?.key
                    ?: GOALS.first().key
            )
        }
    // The tier name is mapped by substring, checked in order. A name containing "基础" gives "lite",
    // one containing "全程" gives "full", and anything else, including an empty name, gives "core".
    // A name containing both matches "lite" first. The state is seeded again when rec.tierName
    // changes.
    val (budgetKey, setBudgetKey) =
        remember(rec.tierName) {
            mutableStateOf(
                when {rec.tierName.contains("基础") ->
                    "lite"

                    rec.tierName.contains("全程") ->
                        "full"

                    else -> "core"})
        }
    // This state is not keyed on rec, so the supply choice survives recommendation changes. It
    // starts at "none" on each new entry into composition.
    val (supplyKey, setSupplyKey) =
        remember { mutableStateOf("none") }
    // Only a goal or budget chip tap sets this, and nothing resets it. Supply taps alone leave
    // the summary and the compare target on the recommendation.
    val (fromRecommendation, setFromRecommendation) =
        remember { mutableStateOf(false) }

    // Keyed on Unit, so the view event fires once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        FsAnalytics.track("package_landing_view")
    }
    // first throws when nothing matches. However, goalKey, budgetKey and supplyKey are only ever
    // set to keys from these lists, either by seeding with a fallback or by a chip tap, so each
    // lookup finds an entry.
    val activeGoal = GOALS.first { it.key == goalKey }
    val activeBudget =
        BUDGETS.first { it.key == budgetKey }
    val activeSupply = SUPPLIES.first { it.key == supplyKey }

    FsScaffold(
        header = {},
        scrollable = true,
        content = {
            FsGroupLabel("按你的数据算")
            PlanRecommendationCard(
                rec = rec,
                onViewPlan = {
                    onOpenCompare(
                        rec.pathwayId,
                        rec.tierName.takeIf {
                            // The card's own button always sends the recommendation and ignores
                            // the chips. It turns a blank tier name into null, rather than falling
                            // back to a budget tier as the main compare button does.
                            it.isNotBlank()
                        }
                    )
                }
            )
            FsGroupLabel("怎么选")
            FsSectionCard {}
            FsGroupLabel(
                "1. 想先改善什么？（已按档案预选）"
            )
            FsSectionCard {
                // chunked(2) lays the four goals out as two rows of two. weight(1f) splits each
                // row evenly, and minLines = 2 keeps the descriptions the same height so the chips
                // in a row stay aligned.
                GOALS.chunked(2).forEach {
                    rowGoals ->
                    Row(
                        Modifier.fillMaxWidth()
                            .padding(vertical = 4.dp),
                        Arrangement.spacedBy(8.dp)
                    ) {
                        for (g in rowGoals) {
                            Column(Modifier.weight(1f)) {
                                FsChip(
                                    g.label,
                                    if (goalKey == g.key) {
                                        FsTone.Jade
                                    } else {
                                        FsTone.Neutral
                                    },
                                    {
                                        // The flag is set together with the goal, so the summary
                                        // and the compare button switch to the chips in the same
                                        // recomposition.
                                        setGoalKey(g.key)
                                        setFromRecommendation(true)
                                    }
                                )
                                Text(
                                    g.desc,
                                    Modifier.padding(
                                        start = 4.dp,
                                        top = 2.dp
                                    ),
                                    color = FsTheme.colors
                                        .inkA(0.45f),
                                    minLines = 2,
                                    style =
                                        FsTheme.type
                                            .captionXs
                                )
                            }
                        }
                    }
                }
            }
            FsGroupLabel(
                "2. 希望投入到什么程度？（可选）"
            )
            FsSectionCard {
                // Budgets are stacked vertically. Each chip shows the label and tier joined by a
                // middle dot, with its description beneath.
                BUDGETS.forEach {
                    FsChip(
                        "${it.label} · ${it.tier}",
                        if (budgetKey == it.key) {
                            FsTone.Jade
                        } else {
                            FsTone.Neutral
                        },
                        {
                            // Picking a budget by hand switches the summary and the compare
                            // target to the manual goal and budget.
                            setBudgetKey(it.key)
                            setFromRecommendation(true)
                        },
                        modifier = Modifier.padding(vertical = 4.dp)
                    )
                    Text(
                        it.desc,
                        Modifier.padding(
                            start = 4.dp,
                            bottom = 4.dp
                        ),
                        color = FsTheme.colors
                            .inkA(0.45f),
                        style =
                            FsTheme.type.captionXs
                    )
                }
            }
            FsGroupLabel(
                "3. 家里是否已有相关用品？（可选）"
            )
            FsSectionCard {
                Row(
                    horizontalArrangement =
                        Arrangement.spacedBy(8.dp)
                ) {
                    // The three supply chips share one row without weights, so each chip takes
                    // only its own width.
                    SUPPLIES.forEach {
                        FsChip(
                            it.label,
                            if (supplyKey == it.key) {
                                FsTone.Jade
                            } else {
                                FsTone.Neutral
                            },
                            { setSupplyKey(it.key) }
                        )
                    }
                }
                Text(
                    "已有用品可在对比页逐项标记替代，避免重复购买；是否可替代以商品规格与专业建议为准。",
                    Modifier.padding(top = 4.dp),
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs
                )
            }
            FsGroupLabel("按你的补充条件去看")
            FsSectionCard {
                // The headline switches on the flag. In manual mode, goal hypertension with budget
                // core reads "血压管理 · 标准组合".
                Text(
                    if (fromRecommendation) {
                        "${activeGoal.label} · ${activeBudget.tier}"
                    } else {
                        // The recommendation's own headline is shown until a goal or budget is
                        // picked by hand.
                        rec.headline
                    },
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold)
                )
                // In manual mode, the detail text names the goal and budget labels and inserts the
                // selected supply's description.
                Text(
                    if (fromRecommendation) {
                        "方向「${activeGoal.label}」、投入「${activeBudget.label}」；${activeSupply.desc}。补充条件只缩小范围，不构成个体适配结论。"
                    } else {
                        "当前按你的档案预选；下面改方向或投入只缩小范围，不推翻安全门禁与适配结论。"
                    },
                    Modifier.padding(top = 4.dp),
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs
                )
                Row(
                    Modifier.fillMaxWidth().padding(top = 8.dp),
                    Arrangement.spacedBy(8.dp)
                ) {
                    // The analytics source is always "recommend" from this button, while the
                    // pathway property holds the target that is actually opened.
                    FsButtonPrimary(
                        "查看推荐对比",
                        onClick = {
                            val selectedPathway =
                                if (fromRecommendation) {
                                    // Once a goal or budget was tapped, the manual goal and budget replace
                                    // the recommendation entirely, even if the budget was never
                                    // changed.
                                    goalKey
                                } else {
                                    rec.pathwayId
                                }
                            val selectedTier =
                                if (fromRecommendation) {
                                    // Sends the budget's tier text rather than its key, for
                                    // example "全程组合" for "full". The pathway side, by contrast,
                                    // sends the goal key.
                                    activeBudget.tier
                                } else {
                                    // A blank recommended tier falls back to the seeded budget's
                                    // tier. Since an empty name seeds "core", the tier sent in
                                    // that case is "标准组合".
                                    rec.tierName.takeIf {
                                        it.isNotBlank()
                                    }
                                        ?: activeBudget.tier
                                }
                            FsAnalytics
                                .track(
                                    "package_compare_view",
                                    mapOf(
                                        "pathway" to
                                            selectedPathway,
                                        "source" to "recommend"
                                    )
                                )
                            onOpenCompare(
                                selectedPathway,
                                selectedTier
                            )
                        },
                        modifier = Modifier.weight(1f)
                    )
                    // Uses the same event name as the compare button. The two events are told
                    // apart by pathway and source, which are both "all" here.
                    FsButtonGhost(
                        "直接看全部方案",
                        onClick = {
                            FsAnalytics
                                .track(
                                    "package_compare_view",
                                    mapOf(
                                        "pathway" to "all",
                                        "source" to "all"
                                    )
                                )
                            onOpenAll()
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
                Text(
                    "最终以六步适配、专业复核与购买前披露为准；价格与组合为参考说明。",
                    Modifier.padding(top = 4.dp),
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs
                )
            }
            Text(
                "不构成诊断或疗效承诺 · 药品需凭处方经药师审方",
                Modifier.fillMaxWidth()
                    .padding(vertical = 12.dp),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs
            )
        }
    )
}
