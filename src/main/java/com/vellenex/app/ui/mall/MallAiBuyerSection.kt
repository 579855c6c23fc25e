/*
 * Renders two Compose mall sections that turn backend commerce advice into product rows with
 * add-to-cart and feedback actions. MallAiBuyerSection fetches advice for the mapped backend
 * subject inside a LaunchedEffect and matches the returned item ids against the local product
 * list. When no returned item matches, it falls back to keyword scoring over NATIVE_NEEDS. Its
 * chips feed back into that effect: choosing a need or submitting text changes the effect keys,
 * and recordDomain posts a signal, recomputes, then bumps a counter key so advice reloads.
 * MallReplenishmentSection separately fetches refill items and shows them only when commerce is
 * allowed and a recommendation id exists.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.api.AiAdviceRequest
import com.vellenex.app.api.AiCommerceAdviceDto
import com.vellenex.app.api.AiFeedbackRequest
import com.vellenex.app.api.AiMatchRequest
import com.vellenex.app.api.AiReplenishmentDto
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.SteadyComputeRequest
import com.vellenex.app.api.SteadySignalDto
import com.vellenex.app.api.SteadySignalsRequest
import com.vellenex.app.api.toAdviceView
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsYuan
import com.vellenex.app.data.mock.MallProduct
import java.time.OffsetDateTime
import kotlinx.coroutines.launch

/**
 * Need chips in display order; the first entry is the default selection. Each keyword is matched
 * as a plain substring, so a one-character keyword hits any product text that contains that
 * character anywhere.
 */
private val NATIVE_NEEDS = listOf(
    NativeNeed("sleep", "睡不好", listOf("睡", "酸枣仁", "褪黑", "镁", "安神", "放松")),
    NativeNeed("recovery", "训练恢复", listOf("恢复", "蛋白", "电解质", "维生素", "能量")),
    NativeNeed("digest", "肠胃不适", listOf("肠", "胃", "消化", "益生", "纤维", "脾")),
    NativeNeed("maintain", "日常维持", listOf("日常", "维持", "基础", "复购", "家庭")),
)

// Maps the local subject id to the subject id used by the backend.
fun steadyBackendSubject(subjectId: String): String =
    when (subjectId) {
        "sub-002" -> "subj-load"
        "sub-004" -> "subj-risk"
        else -> "subj-steady"
    }

/**
 * Shows backend advice when it is available and falls back to local keyword picks otherwise. All
 * state is remembered per composition and reset only when the composable leaves the tree; a change
 * of currentId refetches advice but keeps dismissed ids, draft text and the selected need.
 */
@Composable
fun MallAiBuyerSection(
    products: List<MallProduct>,
    currentId: String,
    onOpenDetail: (MallProduct) -> Unit,
    onAddCart: (MallProduct, AiCartAttribution?) -> Unit,
) {
    // Last successful response; it is never cleared, so old advice stays on screen while a new
    // request runs or after one fails.
    var advice by remember { mutableStateOf<AiCommerceAdviceDto?>(null) }
    var selectedNeed by remember { mutableStateOf(NATIVE_NEEDS.first()) }
    // draft holds the text being typed, and submitted holds the query actually sent. Only
    // submitted is an effect key, so typing alone triggers no request.
    var draft by remember { mutableStateOf("") }
    var submitted by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Item ids hidden by the dismiss chip; this set only grows within this composition.
    var dismissed by remember { mutableStateOf<Set<String>>(emptySet()) }
    var expanded by remember { mutableStateOf(false) }
    // Counter used purely as an effect key. Incrementing it after a recorded signal forces the
    // advice request to run again with unchanged inputs.
    var domainRefresh by remember { mutableStateOf(0) }
    var notice by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Derived on every recomposition; for example, "sub-002" becomes "subj-load" and any unknown
    // id becomes "subj-steady".
    val backendSubject = steadyBackendSubject(currentId)

    // A change to any key cancels the running request and starts a new one. Choosing a need resets
    // submitted, so it reruns the plain match call; the need itself is not part of either request.
    LaunchedEffect(currentId, selectedNeed, submitted, domainRefresh) {
        // Clears only the error. A failure keeps the previous advice, and because the text below
        // prefers advice?.reply, the error is visible only when there is no reply to show.
        errorMessage = null
        runCatching {
            // A blank query uses the match endpoint and converts its result with toAdviceView. Any
            // submitted text uses the advise endpoint, which already returns the advice type.
            if (submitted.isBlank()) {
                ApiClient.api
                    .aiCommerceMatch(
                        AiMatchRequest(
                            subjectId = backendSubject,
                            scene = "mall",
                        ),
                    )
                    .let { ApiClient.unwrap(it).toAdviceView() }
            } else {
                ApiClient.api.aiCommerceAdvise(
                    AiAdviceRequest(
                        subjectId = backendSubject,
                        query = submitted,
                        scene = "mall",
                    ),
                )
                    .let { ApiClient.unwrap(it) }
            }
        }
            .onSuccess { advice = it }
            .onFailure { errorMessage = it.message ?: "AI 导购暂不可用" }
    }

    // A null advice counts as not blocked, so the fallback picks still show before the first
    // response arrives.
    val blocked = advice?.blocked == true
    val apiItems = advice?.items.orEmpty()
    val visibleApiItems = apiItems.filter { it.spuId !in dismissed }
    // Keeps only items whose spuId exists locally, in backend order, and caps the result at two
    // rows. Dismissing one of the first two lets a third matching item move up into view.
    val apiProducts = visibleApiItems.mapNotNull { item ->
        products.firstOrNull { it.id == item.spuId }?.let { it to item }
    }.take(2)
    // Scores each product by how many of the need's keywords appear in name, tag and note
    // combined; for example, text containing two keywords scores 2 and sorts ahead of a score of
    // 1. If nothing scores, the first two products are shown unfiltered. Recomputed only when the
    // need, the products or the blocked flag change.
    val recommended = remember(selectedNeed, products, blocked) {
        if (blocked) {
            emptyList()
        } else {
            products
                .map { product ->
                    val text = product.name + product.tag + product.note
                    product to selectedNeed.keywords.count { text.contains(it) }
                }
                .filter { (_, score) -> score > 0 }
                .sortedByDescending { (_, score) -> score }
                .map { (product, _) -> product }
                .ifEmpty { products }
                .take(2)
        }
    }
    val bundle = advice?.bundle
    // The bundle total wins when present; otherwise the visible backend rows are summed, each
    // using its own price or the local price. With no bundle and no backend rows the sum is 0.
    val total = bundle?.totalFen
        ?: apiProducts.sumOf { (product, item) -> item.priceFen ?: product.priceFen }
    // Unknown or missing states, including a null advice, fall to the neutral tone.
    val stateTone = when (advice?.context?.state) {
        "progress" -> FsTone.Jade
        "maintain" -> FsTone.Jade
        "deload", "recover" -> FsTone.Gold
        "pause", "refer" -> FsTone.Risk
        else -> FsTone.Neutral
    }

    FsSectionCard(
        title = "数据精准匹配",
        trailing = { FsChip(advice?.context?.stateLabel ?: "实时匹配", stateTone, null, true) },
    ) {
        Text(
            text = advice?.reply ?: errorMessage ?: "先读今天的稳态信号，再决定该不该买、买什么、为什么。",
            color = if (blocked) FsTheme.colors.risk else FsTheme.colors.inkA(0.55f),
            style = FsTheme.type.captionXs,
        )
        // Shows each condition name cut at the first full-width opening parenthesis; a name
        // without one is shown whole. An empty list hides the line entirely.
        advice?.context?.conditions?.takeIf { it.isNotEmpty() }?.let { conditions ->
            Text(
                text = "慢病建档：${conditions.joinToString("、") { it.substringBefore("（") }} · 商品只做执行工具",
                color = FsTheme.colors.inkA(0.55f),
                style = FsTheme.type.captionXs,
            )
        }
        // One line per condition; the blocked count is appended only when it is above zero.
        advice?.framework?.conditions?.forEach { condition ->
            Text(
                text = "${condition.short}：${condition.eligible} 件可直接推荐 · ${condition.needsReview} 件需专业确认${if (condition.blocked > 0) " · ${condition.blocked} 件禁用" else ""}",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
        // Splits domains by their used flag and reports the two groups separately; the second
        // clause appears only when at least one domain is unused.
        advice?.framework?.let { framework ->
            val used = framework.domains.filter { it.used }
            val unused = framework.domains.filter { !it.used }
            Text(
                text = buildString {
                    append("四位一体：")
                    if (used.isEmpty()) append("四域均未采集")
                    else append(used.joinToString("、") { "${it.code} ${it.label}" } + " 已用于匹配")
                    if (unused.isNotEmpty()) {
                        append("；")
                        append(unused.joinToString("、") { "${it.code} ${it.label}" } + " 未采集，不参与打分")
                    }
                },
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
            Text(
                text = "${framework.layer.label} · ${framework.layer.note}；五法与阶段由方案决定，商品只做执行工具。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
        // The quick-record chips appear only when the response lists D or E among its missing
        // domains and the advice is not blocked.
        if (!blocked && advice?.framework?.missingDomains.orEmpty().any { it == "D" || it == "E" }) {
            Text(
                text = "补一条记录，让 D 饮食、E 环境也参与匹配：",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each chip posts one score, 90 or 45, for a single signal type. A successful post
                // and recompute increments domainRefresh, which reloads the advice.
                FsChip("饮食清淡", FsTone.Neutral, {
                    recordDomain(
                        scope, backendSubject, { notice = it }, { domainRefresh++ },
                        "diet_quality_score", 90, "饮食清淡",
                    )
                }, true)
                FsChip("饮食偏晚", FsTone.Neutral, {
                    recordDomain(
                        scope, backendSubject, { notice = it }, { domainRefresh++ },
                        "diet_quality_score", 45, "饮食偏晚",
                    )
                }, true)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                FsChip("环境够静", FsTone.Neutral, {
                    recordDomain(
                        scope, backendSubject, { notice = it }, { domainRefresh++ },
                        "sleep_env_score", 90, "环境够静",
                    )
                }, true)
                FsChip("环境有干扰", FsTone.Neutral, {
                    recordDomain(
                        scope, backendSubject, { notice = it }, { domainRefresh++ },
                        "sleep_env_score", 45, "环境有干扰",
                    )
                }, true)
            }
        }
        // Stays until replaced by the next record result; nothing clears it.
        notice?.let {
            Text(text = it, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The selected need is highlighted by comparing keys. Tapping a chip drops any
            // free-text query so matching goes back to the plain call.
            NATIVE_NEEDS.forEach { need ->
                FsChip(
                    need.label,
                    if (need.key == selectedNeed.key) FsTone.Jade else FsTone.Neutral,
                    {
                        selectedNeed = need
                        submitted = ""
                    },
                    true,
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FsChip(if (expanded) "收起补充" else "补充条件", FsTone.Neutral, {
                expanded = !expanded
            }, true)
            // Shown only while a free-text query is active. It clears both the query and the
            // draft, which sends the effect back to the match endpoint.
            if (submitted.isNotBlank()) {
                FsChip("回到匹配", FsTone.Jade, {
                    submitted = ""
                    draft = ""
                }, true)
            }
        }

        if (expanded) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.weight(1f),
                    textStyle = FsTheme.type.captionXs,
                    placeholder = { Text("补充你的情况", style = FsTheme.type.captionXs) },
                    singleLine = true,
                )
                // Trimming means whitespace-only input becomes blank and falls back to the match
                // call. Resubmitting identical text leaves the key unchanged, so no new request
                // runs.
                FsChip("重排", FsTone.Jade, {
                    submitted = draft.trim()
                })
            }
        }

        // A blocked response hides every product row, the bundle row and the basis line, replacing
        // them with the safety message.
        if (blocked) {
            Text(
                text = advice?.safety?.message ?: "安全门已触发，今天先不买。",
                color = FsTheme.colors.risk,
                style = FsTheme.type.captionXs,
            )
            Text(
                text = "先把转诊或暂停动作做完，商城不会绕过稳态判定。",
                color = FsTheme.colors.inkA(0.5f),
                style = FsTheme.type.captionXs,
            )
        } else {
            // Backend rows take priority; the keyword fallback appears only when no backend item
            // matched a local product.
            if (apiProducts.isNotEmpty()) {
                apiProducts.forEach { (product, item) ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(product.name, color = FsTheme.colors.inkA(0.82f), style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium))
                            // Any confidence value other than high or medium gets the third label,
                            // and a null confidence shows nothing.
                            item.confidence?.let { confidence ->
                                Text(
                                    text = when (confidence) {
                                        "high" -> "强匹配"
                                        "medium" -> "可尝试"
                                        else -> "先看看"
                                    },
                                    color = if (confidence == "high") FsTheme.colors.brand else FsTheme.colors.inkA(0.45f),
                                    style = FsTheme.type.captionXs,
                                )
                            }
                            // Every fit value other than "eligible" is shown as needing
                            // professional review.
                            item.conditionFit?.let { fit ->
                                Text(
                                    text = if (fit == "eligible") "病种适配" else "需专业确认",
                                    color = if (fit == "eligible") FsTheme.colors.brand else FsTheme.colors.inkA(0.45f),
                                    style = FsTheme.type.captionXs,
                                )
                            }
                            Text(
                                text = item.reasons.joinToString(" · "),
                                color = FsTheme.colors.brand,
                                style = FsTheme.type.captionXs,
                            )
                        }
                        // Formatted with fsYuan, matching the total and the fallback rows.
                        Text(fsYuan(item.priceFen ?: product.priceFen).toString(), color = FsTheme.colors.inkA(0.85f), style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
                        // Attribution and feedback tracking both come from the current advice, so
                        // a later reload can change the id used for subsequent taps.
                        FsChip("加入", FsTone.Jade, {
                            onAddCart(product, advice.cartAttribution())
                            trackAddToCart(scope, advice, backendSubject, product)
                        }, true)
                        FsChip("不要", FsTone.Neutral, {
                            // The callback appends to the existing set; the helper passes only the
                            // single id being dismissed.
                            dismissRecommendation(scope, { dismissed = dismissed + it }, advice, backendSubject, item)
                        }, true)
                    }
                }
            } else {
                recommended.forEach { product ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(product.name, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.caption)
                        Text(fsYuan(product.priceFen).toString(), color = FsTheme.colors.inkA(0.85f), style = FsTheme.type.caption)
                        // Fallback picks carry no attribution and send no feedback.
                        FsChip("加入", FsTone.Jade, { onAddCart(product, null) }, true)
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The count shows the backend rows when there are any and the fallback picks
                // otherwise, while the total follows the rule above.
                Text(
                    text = "AI 组合 · ${apiProducts.size.takeIf { it > 0 } ?: recommended.size} 件 · ${fsYuan(total)}",
                    color = FsTheme.colors.inkA(0.7f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                )
                // Adds every visible row from whichever source is showing, with the same
                // attribution and tracking rules as the single-row chips.
                FsChip("一键加入", FsTone.Jade, {
                    if (apiProducts.isNotEmpty()) {
                        apiProducts.forEach { (product, _) ->
                            onAddCart(product, advice.cartAttribution())
                            trackAddToCart(scope, advice, backendSubject, product)
                        }
                    } else {
                        recommended.forEach { product -> onAddCart(product, null) }
                    }
                })
            }

            // Missing context fields are shown as dashes, and the state label falls back to the
            // pending text.
            Text(
                text = "AI 依据：${advice?.context?.stateLabel ?: "待评估"} · 恢复 ${advice?.context?.recovery ?: "—"} · 负荷 ${advice?.context?.loadScore ?: "—"}；不按病名卖货。",
                color = FsTheme.colors.inkA(0.35f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/**
 * Returns no attribution for missing advice or a null or blank adviceId; otherwise it pairs the id
 * with the advice scene.
 */
private fun com.vellenex.app.api.AiCommerceAdviceDto?.cartAttribution(): AiCartAttribution? {
    if (this == null || adviceId.isNullOrBlank()) return null
    return AiCartAttribution(adviceId, scene)
}

/**
 * Posts one numeric signal stamped with the current local time, then asks the backend to
 * recompute. setNotice reports the outcome either way, and onDone runs only on success.
 */
private fun recordDomain(
    scope: kotlinx.coroutines.CoroutineScope,
    backendSubject: String,
    setNotice: (String) -> Unit,
    onDone: () -> Unit,
    signalType: String,
    valueScore: Int,
    label: String,
) {
    scope.launch {
        runCatching {
            // OffsetDateTime.toString gives an ISO-8601 timestamp including the device's offset.
            val recordedAt = OffsetDateTime.now().toString()
            ApiClient.api.postSteadySignals(
                SteadySignalsRequest(
                    subjectId = backendSubject,
                    signals = listOf(
                        SteadySignalDto(
                            signalType = signalType,
                            valueNum = valueScore.toDouble(),
                            observedAt = recordedAt,
                        ),
                    ),
                ),
            )
            // Runs only if the post did not throw. A failure in either call skips onDone, so the
            // advice is not reloaded.
            ApiClient.api.computeSteady(SteadyComputeRequest(subjectId = backendSubject))
        }.onSuccess {
            setNotice("已记录：$label，匹配会重新计算")
            onDone()
        }.onFailure {
            setNotice(it.message ?: "记录失败，请稍后重试")
        }
    }
}

/**
 * Hides the item locally before any network work, so the row disappears even when there is no
 * advice id or the feedback call fails.
 */
private fun dismissRecommendation(
    scope: kotlinx.coroutines.CoroutineScope,
    setDismissed: (Set<String>) -> Unit,
    advice: com.vellenex.app.api.AiCommerceAdviceDto?,
    backendSubject: String,
    item: com.vellenex.app.api.AiCommerceItemDto,
) {
    setDismissed(setOf(item.spuId))
    // Without an advice id no feedback is sent; the local dismissal still stands.
    val adviceId = advice?.adviceId ?: return
    scope.launch {
        runCatching {
            // Failures are caught and ignored, and nothing is shown to the user.
            ApiClient.api.aiCommerceFeedback(
                AiFeedbackRequest(
                    recId = adviceId,
                    subjectId = backendSubject,
                    eventType = "dismiss",
                    spuId = item.spuId,
                    scene = advice.scene,
                ),
            )
        }
    }
}

/**
 * Sends an add_to_cart event for a product only when the advice has a non-null id. Errors are
 * swallowed, and the cart callback has already run by the time this is called.
 */
private fun trackAddToCart(
    scope: kotlinx.coroutines.CoroutineScope,
    advice: com.vellenex.app.api.AiCommerceAdviceDto?,
    backendSubject: String,
    product: MallProduct,
) {
    val adviceId = advice?.adviceId ?: return
    scope.launch {
        runCatching {
            ApiClient.api.aiCommerceFeedback(
                AiFeedbackRequest(
                    recId = adviceId,
                    subjectId = backendSubject,
                    eventType = "add_to_cart",
                    spuId = product.id,
                    scene = advice.scene,
                ),
            )
        }
    }
}

/**
 * Renders nothing until the fetch succeeds, and nothing at all if it fails, because no error state
 * is kept.
 */
@Composable
fun MallReplenishmentSection(
    products: List<MallProduct>,
    currentId: String,
    onAddCart: (MallProduct, AiCartAttribution?) -> Unit,
) {
    val backendSubject = steadyBackendSubject(currentId)
    var data by remember { mutableStateOf<AiReplenishmentDto?>(null) }
    val scope = rememberCoroutineScope()

    // Clears the old data first, so the section disappears while a new subject's items load.
    LaunchedEffect(currentId) {
        data = null
        runCatching {
            ApiClient.unwrap(ApiClient.api.aiCommerceReplenishment(backendSubject))
        }.onSuccess { data = it }
    }

    val dto = data ?: return
    // Hidden when commerce is disallowed or there are no items. A null recId also hides it, since
    // every attribution and feedback call needs that id.
    if (!dto.commerceAllowed || dto.items.isEmpty()) return
    val recId = dto.recId ?: return

    FsSectionCard(title = "AI 补货提醒") {
        Text(
            text = "按 ${dto.cycleDays} 天周期，只补已到点的消耗品；支付后按推荐 ID 归因，不新增健康目标。",
            color = FsTheme.colors.inkA(0.5f),
            style = FsTheme.type.captionXs,
        )
        dto.items.forEach { item ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(item.name, color = FsTheme.colors.inkA(0.82f), style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium))
                    Text(
                        "${item.reason}${item.priceFen?.let { " · ${fsYuan(it)}" } ?: ""}",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
                FsChip(
                    if (item.available) "补货" else "暂缺",
                    if (item.available) FsTone.Jade else FsTone.Neutral,
                    {
                        if (item.available) {
                            // Uses the local product when ids match; otherwise it builds a
                            // MallProduct from the item's own fields, with a price of 0 when the
                            // item has none.
                            val product = products.firstOrNull { it.id == item.spuId }
                                ?: MallProduct(item.spuId, item.name, item.priceFen ?: 0, "", "复购补给", item.reason)
                            // Replenishment always attributes and reports under the fixed
                            // "maintain" scene, whatever scene the buyer section used.
                            onAddCart(product, AiCartAttribution(recId, "maintain"))
                            scope.launch {
                                runCatching {
                                    // Fire-and-forget, with errors ignored; items that are not
                                    // available do nothing when tapped.
                                    ApiClient.api.aiCommerceFeedback(
                                        AiFeedbackRequest(
                                            recId = recId,
                                            subjectId = backendSubject,
                                            eventType = "add_to_cart",
                                            spuId = item.spuId,
                                            scene = "maintain",
                                        ),
                                    )
                                }
                            }
                        }
                    },
                    true,
                )
            }
        }
    }
}
