package com.vellenex.app.ui.chronic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.SteadyActionDto
import com.vellenex.app.api.SteadyPlanDto
import com.vellenex.app.api.SteadySkipRequest
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** 读稳态方案并让用户完成/跳过动作。 */
@Composable
fun A84SteadyPlanSection(currentId: String, onNavigate: (String) -> Unit) {
    val plan = remember { mutableStateOf<SteadyPlanDto?>(null) }
    val adherenceRate = remember { mutableStateOf<Int?>(null) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val busyActionId = remember { mutableStateOf<String?>(null) }
    val skipPickerActionId = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val subjectId = steadyBackendSubject(currentId)

    suspend fun load() {
        loading.value = true; error.value = null
        runCatching { ApiClient.unwrap(ApiClient.api.steadyPlanToday(subjectId)) }
            .onSuccess { response -> plan.value = response.plan; adherenceRate.value = response.adherence?.summary?.adherenceRate }
            .onFailure { if (it is CancellationException) throw it; plan.value = null; adherenceRate.value = null; error.value = it.message ?: "方案暂不可用" }
        loading.value = false
    }

    LaunchedEffect(subjectId) { load() }

    suspend fun complete(action: SteadyActionDto) {
        busyActionId.value = action.actionId; error.value = null
        runCatching { ApiClient.unwrap(ApiClient.api.completeSteadyAction(action.actionId)) }
            .onSuccess { response ->
                plan.value = response.plan ?: plan.value
                adherenceRate.value = runCatching {
                    ApiClient.unwrap(ApiClient.api.steadyPlanToday(subjectId)).adherence?.summary?.adherenceRate
                }.getOrNull() ?: adherenceRate.value
            }
            .onFailure { error.value = it.message ?: "记录失败" }
        busyActionId.value = null
    }

    fun skip(action: SteadyActionDto, reason: String) {
        scope.launch {
            busyActionId.value = action.actionId; error.value = null
            runCatching { ApiClient.unwrap(ApiClient.api.skipSteadyAction(action.actionId, SteadySkipRequest(reason))) }
                .onSuccess { response ->
                    plan.value = response.plan ?: plan.value
                    skipPickerActionId.value = null
                }
                .onFailure { error.value = it.message ?: "记录失败" }
            busyActionId.value = null
        }
    }

    FsSectionCard(
        title = "稳态方案",
        right = {
            plan.value?.let { dto -> FsChip(dto.stateLabel, stateTone(dto.state), preview = true) }
        }
    ) {
        when {
            loading.value -> Text("正在读取方案…", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.4f))

            error.value != null && plan.value == null -> Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(error.value ?: "方案暂不可用", style = FsTheme.type.captionXs, color = FsTheme.colors.risk)
                FsChip("重试", FsTone.Jade, { scope.launch { load() } }, preview = true)
            }

            plan.value == null -> {
                Text(
                    "还没有今天的方案。方案由今天的稳态决策生成，先补齐睡眠、晨间心率与症状。",
                    style = FsTheme.type.caption,
                    color = FsTheme.colors.inkA(0.6f)
                )
                FsChip("去今日完成评估 ›", FsTone.Jade, { onNavigate("app/home") }, preview = true)
            }

            else -> plan.value?.let { dto ->
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(dto.title, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.inkA(0.85f))
                    Text(
                        "${dto.progress.done}/${dto.progress.total} 完成" + adherenceRate.value?.let { " · 7 日执行率 $it%" }.orEmpty(),
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f)
                    )
                }
                Text(dto.summary, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.5f))
                error.value?.let { Text(it, style = FsTheme.type.captionXs, color = FsTheme.colors.risk) }
                for (action in dto.actions) {
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        val symbol = when (action.status) { "done" -> "●"; "skipped" -> "○"; else -> "◌" }
                        val symbolColor = when (action.status) {
                            "done" -> FsTheme.colors.success; "skipped" -> FsTheme.colors.warn; else -> FsTheme.colors.inkA(0.3f)
                        }
                        Text(symbol, style = FsTheme.type.caption, color = symbolColor)
                        Column(Modifier.weight(1f)) {
                            Text(
                                "${action.title} · ${action.cadence}",
                                style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
                                color = if (action.status == "done") FsTheme.colors.inkA(0.4f) else FsTheme.colors.inkA(0.8f)
                            )
                            Text(action.detail, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.5f))
                            Text("依据：${action.why}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.38f))
                            if (action.status == "skipped" && action.skipReason != null) {
                                Text("已跳过 · ${action.skipReason}", style = FsTheme.type.captionXs, color = FsTheme.colors.warn)
                            }
                        }
                        if (action.status == "pending") {
                            FsChip(
                                if (busyActionId.value == action.actionId) "…" else "完成",
                                FsTone.Jade,
                                onClick = if (busyActionId.value == null) ({ scope.launch { complete(action) } }) else null,
                                preview = true
                            )
                            FsChip(
                                "跳过",
                                FsTone.Neutral,
                                onClick = if (busyActionId.value == null) ({ skipPickerActionId.value = action.actionId }) else null,
                                preview = true
                            )
                        }
                    }
                    if (skipPickerActionId.value == action.actionId) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            for (reason in listOf("没时间", "不舒服", "不需要", "忘了")) {
                                FsChip(reason, FsTone.Neutral, { if (busyActionId.value == null) skip(action, reason) }, preview = true)
                            }
                        }
                    }
                }
                Text("方案版本 ${dto.planId} · ${dto.modelVersion}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.3f))
                FsChip("去今日看完整稳态卡 ›", FsTone.Jade, { onNavigate("app/home") }, preview = true)
            }
        }
    }
}

private fun steadyBackendSubject(subjectId: String): String = when (subjectId) {
    "sub-002" -> "subj-load"
    "sub-004" -> "subj-risk"
    else -> "subj-steady"
}

private fun stateTone(state: String): FsTone = when (state) {
    "deload", "recover" -> FsTone.Gold
    "progress", "maintain" -> FsTone.Jade
    "pause", "refer" -> FsTone.Risk
    else -> FsTone.Neutral
}
