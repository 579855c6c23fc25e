/*
 * Keeps Compose-observable sleep foundation state that the UI reads. Each update call rebuilds the
 * dimension rows from NightDimensions, counts how many distinct local dates have sleep summaries,
 * and then writes a status to SleepFoundationRegistry.runtime.
 */
package com.vellenex.app.ui.prescriptions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.home.NightDimensions
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import java.time.Instant
import java.time.ZoneId

/**
 * 基础（Foundation）的真实数据中心。
 *
 *  - 计数类数字（已记录 N/7 晚）来自真实样本日期的去重。
 */
object FoundationLiveState {

    data class Dimension(
        val label: String,
        val value: String,
        val detail: String,
        val sourceLabel: String,
        val missing: Boolean,
    )

    /**
     * Starts from an empty sample map and a null mac, so the UI has rows to show before the first
     * update.
     */
    var dimensions by mutableStateOf(
        NightDimensions.build(emptyMap(), null).map { it.toUi() },
    )
        private set

    /** 真实记录的不同夜数（> 0）。null 表示尚无记录。 */
    var coverageNights by mutableStateOf<Int?>(null)
        private set

    /**
     * The continuity key is labelled ring plus self-report, and environment, daytime and behavior
     * are labelled self-report; every other key is labelled ring.
     */
    private fun NightDimensions.Dimension.toUi() = Dimension(
        label = label,
        value = value,
        detail = detail,
        sourceLabel = when (key) {
            "continuity" -> "戒指+自报"
            "environment", "daytime", "behavior" -> "自报"
            else -> "戒指"
        },
        missing = missing,
    )

    fun update(live: Map<String, List<SampleEntity>>, selectedMac: String?) {
        val built = NightDimensions.build(live, selectedMac)
        dimensions = built.map { it.toUi() }
        // A missing key gives an empty list. A null selectedMac keeps every device, and MACs are
        // compared ignoring case.
        val sleepSummary = (live["sleep_summary"] ?: emptyList())
            .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
        // Counts distinct local dates in the system default time zone, so samples at 23:00 and
        // 01:00 count as two nights.
        val nights = sleepSummary.map {
            Instant.ofEpochMilli(it.observedAtMillis)
                .atZone(ZoneId.systemDefault()).toLocalDate()
        }.distinct().size
        coverageNights = if (nights > 0) nights else null

        // 时长维度有数据时标为观察中，否则标为资料不足。
        val durationDim = built.firstOrNull { it.key == "duration" }
        // Yellow is used only when a duration dimension exists and is not missing; a null result
        // from firstOrNull falls to Unknown.
        SleepFoundationRegistry.runtime = if (durationDim?.missing == false) {
            SleepFoundationRegistry.RuntimeState(
                SleepFoundationRegistry.FoundationStatus.Yellow,
                "观察中 · 已记录 ${nights}/7 晚",
                "本机已记录 ${nights} 晚睡眠；基础是否稳定要看连续记录与复盘，不用模板值代替。",
            )
        } else {
            SleepFoundationRegistry.RuntimeState(
                SleepFoundationRegistry.FoundationStatus.Unknown,
                "资料还不够 · 先记录一晚睡眠",
                "本机还没有睡眠记录；补齐后再判断基础状态，不生成默认处方。",
            )
        }
    }
}
