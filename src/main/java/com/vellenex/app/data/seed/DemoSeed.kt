/*
 * DemoSeed runs one-shot demo-data steps, each gated by an integer stored in a private
 * SharedPreferences file. A step compares the stored integer with its constant and writes the
 * constant only after its work has run, so raising a constant makes that step run once more.
 * Purging clears the seeded journey ledger, the bookings and the default addresses. Clinical
 * seeding adds three follow-ups and one prescription order to MedicalStore, with dates relative to
 * today. Journey seeding calls JourneyStore in sequence: goal, onboarding evidence, a paid package
 * order, check-ins and three merch orders.
 */
package com.vellenex.app.data.seed

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.journey.CheckoutLine
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.draftOfSleepTier
import com.vellenex.app.data.medical.ClinicalFollowUp
import com.vellenex.app.data.medical.ClinicalRxOrder
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.PackageTier
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.store.FsStore
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.SampleStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Demo seed data (DEMO-labeled) and one-shot cleanup of legacy demo data.
 */
object DemoSeed {

    /**
     * Name of the private preferences file; every version key below is read from and written to
     * this one file.
     */
    private const val PREFS = "vellenex_seed"
    private const val KEY_VERSION = "seed_version"
    private const val KEY_SAMPLE_VERSION = "demo_sample_version"
    private const val KEY_PURGE = "purge_demo_version"
    private const val VERSION = 2
    private const val SAMPLE_VERSION = 1
    /**
     * The check is "stored >= constant", so raising this makes the purge run again: a stored 1
     * against a constant of 2 gives 1 >= 2, which is false, so the purge runs.
     */
    private const val PURGE_VERSION = 1
    private const val CLINICAL_VERSION = 1
    private const val KEY_CLINICAL_VERSION = "clinical_seed_version"

    /** App init entry; currently does nothing. */
    fun seedIfNeeded(context: Context) {
    }

    /** One-shot cleanup of legacy demo data: remove the old seeded ledger /
     * appointment bookings / seeded default addresses. Runs once; safe to call each boot. */
    fun purgeDemoData(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing key reads as 0, so on a fresh install 0 >= 1 is false and the purge runs once.
        if (prefs.getInt(KEY_PURGE, 0) >= PURGE_VERSION) return
        // The ledger is cleared only when the journey state is flagged as seeded; ledgers without
        // that flag are kept as they are.
        if (JourneyStore.state.value.seeded) JourneyStore.clearDemoLedger()
        FsStore.clearBookings()
        AddressBookStore.purgeDemoDefaults()
        // The version is written only after all three clears, and apply() writes it
        // asynchronously; if any clear throws, nothing is recorded and the next call tries again.
        prefs.edit().putInt(KEY_PURGE, PURGE_VERSION).apply()
    }

    /**
     * Demo clinical seed: three follow-up tasks + one prescription order for the demo user.
     * Only seeds when both follow-ups and prescription orders are still empty.
     */
    private fun seedClinicalIfNeeded(prefs: SharedPreferences) {
        if (prefs.getInt(KEY_CLINICAL_VERSION, 0) >= CLINICAL_VERSION) return
        // When either list already has entries, seeding is skipped without writing the version, so
        // this check repeats on later calls.
        if (MedicalStore.followUps.value.isNotEmpty() || MedicalStore.rxOrders.value.isNotEmpty()) return
        // Every seeded record is tied to the fixed subject id "sub-001".
        seedClinical("sub-001")
        prefs.edit().putInt(KEY_CLINICAL_VERSION, CLINICAL_VERSION).apply()
    }

    /** Seed the demo user's clinical data (follow-ups + prescription orders) into MedicalStore. */
    private fun seedClinical(subjectId: String) {
        // Due dates are relative to today: one follow-up is due in two days, one is not done with
        // yesterday's date, and one is marked done with a date five days ahead.
        MedicalStore.upsertRemoteFollowUps(
            listOf(
                ClinicalFollowUp(
                    id = "ft-demo-001",
                    title = "记录入睡时间与夜醒次数",
                    method = "安神",
                    dueDate = dayFromToday(2),
                    done = false,
                    subjectId = subjectId
                ),
                ClinicalFollowUp(
                    id = "ft-demo-002",
                    title = "复测晨起精力自评（1–5 分）",
                    method = "定志",
                    dueDate = dayFromToday(-1),
                    done = false,
                    subjectId = subjectId
                ),
                ClinicalFollowUp(
                    id = "ft-demo-003",
                    title = "晚间 20:00 后停止咖啡因",
                    method = "养正",
                    dueDate = dayFromToday(5),
                    done = true,
                    subjectId = subjectId
                )
            )
        )
        // updatedAt joins yesterday's date with a fixed time of day into a single plain string.
        MedicalStore.upsertRemoteOrders(
            listOf(
                ClinicalRxOrder(
                    id = "rxo-demo-001",
                    prescriptionId = "rx-2040",
                    status = "shipped",
                    note = "已由合作药房发出，预计次日送达",
                    addressText = "海南省海口市龙华区示例路 18 号（本人收）",
                    updatedAt = "${dayFromToday(-1)} 18:20",
                    subjectId = subjectId
                )
            )
        )
    }

    /**
     * Calendar.add on DAY_OF_YEAR rolls across month and year ends, so an offset of -1 on the
     * first of a month gives the previous month's last day; the result uses the device's default
     * time zone.
     */
    private fun dayFromToday(offset: Int): String {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_YEAR, offset)
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.time)
    }

    /**
     * Demo journey: sleep goal, onboarding evidence, a paid package order, a few check-ins
     * and merch orders (one paid, one unpaid, one paid with a refund applied).
     */
    private fun seedJourney(subjectId: String) {
        // The goal is selected first, and onboarding with the evidence list follows it for the
        // same subject.
        JourneyStore.selectGoal(subjectId, "本人", "goal-sleep-01", "重建稳定睡眠节律", "sleep")
        JourneyStore.completeOnboarding(subjectId, evidence(subjectId))
        // Prefers the tier with id "pkg-sleep-core" and otherwise takes the first tier; first()
        // throws NoSuchElementException if sleepTiers is empty.
        val tier: PackageTier = MockFixtures.sleepTiers.firstOrNull { it.id == "pkg-sleep-core" }
            ?: MockFixtures.sleepTiers.first()
        val order: JourneyOrder = JourneyStore.createOrder(subjectId, draftOfSleepTier(tier), subjectId, subjectId, "本人", null)
        // The package order is paid right away, passing false as the second argument.
        JourneyStore.payOrder(order.id, false)
        val todo: List<Task> = JourneyStore.todayTasks(subjectId).filter { it.status == TaskStatus.Todo }
        todo.getOrNull(0)?.let {
            JourneyStore.checkIn(it.id, true, actual = "已按建议时长完成", evidenceQuality = "sufficient")
        }
        todo.getOrNull(1)?.let {
            JourneyStore.checkIn(it.id, true, actual = "已完成（睡前执行）", evidenceQuality = "sufficient")
        }
        todo.getOrNull(2)?.let {
            // The third task is checked in as not done, with a reason given in place of an actual
            // result.
            JourneyStore.checkIn(it.id, false, "临时加班，时间窗已过")
        }
        val paid = JourneyStore.createMerchOrder(
            subjectId,
            listOf(CheckoutLine("p-02", "遮光窗帘（卧室款）", "product", "合作供应商·海口家居", 15900, required = true))
        )
        // createMerchOrder may return null, and payment is attempted only when an order came back.
        if (paid != null) {
            JourneyStore.payMerchOrder(paid.id)
        }
        // This second merch order is left unpaid, and its result is not kept.
        JourneyStore.createMerchOrder(
            subjectId,
            listOf(CheckoutLine("p-03", "白噪音助眠音箱", "product", "合作供应商·深圳声学", 22900, required = false))
        )
        // The third merch order is paid first, and then its sub-order is marked as refund applied.
        val refunded = JourneyStore.createMerchOrder(
            subjectId,
            listOf(CheckoutLine("p-25", "遮光眼罩（用品）", "product", "合作供应商·海口家居", 2300, required = false))
        )
        if (refunded != null) {
            JourneyStore.payMerchOrder(refunded.id)
            // The sub-order is looked up by the parent order id in the state after payment; only
            // the first match is marked.
            val sub: SubOrder? = JourneyStore.state.value.subOrders.firstOrNull { it.orderId == refunded.id }
            if (sub != null) {
                JourneyStore.markRefundApplied(sub.id)
            }
        }
    }

    /** Demo samples are not pre-seeded; currently a no-op. */
    suspend fun seedDemoSamples(context: Context, sampleStore: SampleStore, subjectId: String) {
    }

    /**
     * Steps back daysAgo days, then sets the hour and zeroes minutes, seconds and milliseconds, so
     * daysAgo = 1 with hour = 22 gives yesterday at 22:00:00.000 local time.
     */
    private fun timeAt(daysAgo: Int, hour: Int): Long {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo)
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    private fun addSample(
        out: MutableList<SampleEntity>,
        subjectId: String,
        metric: String,
        value: Double,
        daysAgo: Int,
        hour: Int,
        abnormal: Boolean,
        quality: String = "SCHEDULED"
    ) {
        // The sample id is built from the metric and this timestamp, so two samples of one metric
        // at the same daysAgo and hour get the same id.
        val t = timeAt(daysAgo, hour)
        // Each sample covers one minute, from t to t + 60_000 ms, and is tagged with the DEMO
        // device and source values.
        out.add(
            SampleEntity(
                "demo-$metric-$t",
                "DEMO-RING-001",
                "DEMO",
                metric,
                value,
                t,
                t + 60_000,
                quality,
                abnormal,
                "DEMO",
                "demo-v1",
                null,
                true,
                subjectId
            )
        )
    }

    /**
     * Builds seven self-reported and device items across domains H, D, E and B, all dated today;
     * the two device items have status Unknown and no value, so no numbers are filled in before a
     * device syncs.
     */
    private fun evidence(subjectId: String): List<EvidenceItem> {
        // Uses the same "yyyy-MM-dd" pattern and locale as dayFromToday, so these dates match the
        // clinical seed format.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        return listOf(
            EvidenceItem(
                id = "ev-seed-h1",
                subjectId = subjectId,
                domain = Domain.H,
                label = "主观睡眠质量",
                value = "一般",
                status = EvidenceStatus.Available,
                source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = today,
                note = "近两周入睡偏慢，晨起仍感未恢复"
            ),
            EvidenceItem(
                id = "ev-seed-h2",
                subjectId = subjectId,
                domain = Domain.H,
                label = "入睡潜伏期自评",
                value = "约 45",
                unit = "分钟",
                status = EvidenceStatus.Available,
                source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = today
            ),
            EvidenceItem(
                id = "ev-seed-d1",
                subjectId = subjectId,
                domain = Domain.D,
                label = "晚间咖啡因摄入",
                value = "每周 4–5 次",
                status = EvidenceStatus.Available,
                source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = today,
                note = "多在 16:00 后"
            ),
            EvidenceItem(
                id = "ev-seed-e1",
                subjectId = subjectId,
                domain = Domain.E,
                label = "卧室光照与噪声",
                value = "临街、夜间有路灯",
                status = EvidenceStatus.Available,
                source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = today,
                note = "已使用遮光帘可继续沿用，不强制新购"
            ),
            EvidenceItem(
                id = "ev-seed-b1",
                subjectId = subjectId,
                domain = Domain.B,
                label = "既往病史与用药",
                value = "无长期用药",
                status = EvidenceStatus.Available,
                source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = today
            ),
            EvidenceItem(
                id = "ev-seed-b2",
                subjectId = subjectId,
                domain = Domain.B,
                label = "夜间睡眠分期",
                status = EvidenceStatus.Unknown,
                source = EvidenceSource.Device,
                confidence = EvidenceConfidence.Measured,
                updatedAt = today,
                note = "待连接戒指/手链采集，不预填数值"
            ),
            EvidenceItem(
                id = "ev-seed-b3",
                subjectId = subjectId,
                domain = Domain.B,
                label = "近 7 晚静息心率与血氧",
                status = EvidenceStatus.Unknown,
                source = EvidenceSource.Device,
                confidence = EvidenceConfidence.Measured,
                updatedAt = today,
                note = "设备同步后自动补齐；缺失不补 0"
            )
        )
    }
}
