package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.BgMealPoint
import com.vellenex.app.ble.BgMultiCalibration
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.domain.CapabilityCategory
import com.vellenex.app.domain.CapabilitySpec
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.MetricSanity
import com.vellenex.app.domain.SleepNight
import com.google.gson.Gson
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.model.datas.MealInfo
import com.evmero.protocol.model.datas.SleepData
import com.evmero.protocol.model.enums.DeviceManualDataType
import com.evmero.protocol.model.enums.EBloodFatUnit
import com.evmero.protocol.model.enums.EBloodGlucoseUnit
import com.evmero.protocol.model.enums.EFunctionStatus
import com.evmero.protocol.model.enums.EUricAcidUnit
import com.evmero.protocol.model.settings.CustomSettingData
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale

class EvmeroAdapter(
    private val serialQueue: SerialBleQueue,
) : VendorAdapter {

    companion object

    private val gson = Gson()

    // SDK 写指令回执
    private val writeResponse = object : IBleWriteResponse {
        override fun onResponse(code: Int) = Unit
    }

    // 最近连接的设备 MAC + 最近一次读到的设备参数（单位等）
    private var currentMac: String? = null
    private var lastCustomSetting: CustomSettingData? = null

    // 包 SDK 布尔接口：异常按不支持处理。
    private fun sdkSupports(block: () -> Boolean): Boolean = runCatching { block() }.getOrDefault(false)

    private fun manualSupports(list: List<DeviceManualDataType>, type: DeviceManualDataType): Boolean = type in list

    // 数据面颗粒（DATA）。
    private fun dataCap(
        list: ArrayList<CapabilitySpec>, key: String, group: Metric, label: String,
        supported: Boolean, value: String, auto: EFunctionStatus,
    ) = list.add(
        CapabilitySpec(
            group = group, measurable = supported, value = value,
            available = capabilityOn(auto),
            key = key, label = label, category = CapabilityCategory.DATA,
            state = capabilityStateOf(auto),
        ),
    )

    // 功能面颗粒（FEATURE）：只给状态。
    private fun featureCap(
        list: ArrayList<CapabilitySpec>, key: String, label: String, auto: EFunctionStatus,
    ) = list.add(
        CapabilitySpec(
            available = capabilityOn(auto),
            key = key, label = label, category = CapabilityCategory.FEATURE,
            state = capabilityStateOf(auto),
        ),
    )

    // 设备信息颗粒（INFO）：以"值 N"展示。
    private fun infoCap(list: ArrayList<CapabilitySpec>, key: String, label: String, value: Int) = list.add(
        CapabilitySpec(
            available = true,
            key = key, label = label, category = CapabilityCategory.INFO,
            state = "值 $value",
        ),
    )

    override fun readMultiBgCalibration() {
        // With no connected device the call does nothing.
        val mac = currentMac ?: return
        serialQueue.enqueue("readMultiBgCalibration") { done ->
            VPOperateManager.getInstance().readMultipleCalibrationBGValue(
                writeResponse,
                ReadMultiBgCalibrationListener(this, mac, done),
            )
        }
    }

    override fun setMultiBgCalibration(config: BgMultiCalibration) {
        // With no connected device the call does nothing and nothing is logged.
        val mac = currentMac ?: return
        log("血糖多点校准下发 open=${config.open} 早餐=${config.breakfast.beforeMmol}/${config.breakfast.afterMmol} " +
            "午餐=${config.lunch.beforeMmol}/${config.lunch.afterMmol} 晚餐=${config.dinner.beforeMmol}/${config.dinner.afterMmol}")
        serialQueue.enqueue("setMultiBgCalibration") { done ->
            VPOperateManager.getInstance().settingMultipleCalibrationBGValue(
                config.open,
                config.breakfast.toMealInfo(1), config.lunch.toMealInfo(2), config.dinner.toMealInfo(3),
                writeResponse,
                SetMultiBgCalibrationListener(this, mac, done),
            )
        }
    }

    // 血糖多点校准读回：统一换算为 mmol/L，时间限制在 0..1439 分钟。
    internal fun toBgMealPoint(info: MealInfo?): BgMealPoint {
        // A missing meal reads back as all zeros instead of failing.
        if (info == null) return BgMealPoint(0f, 0f, 0, 0)

        val before = if (info.isUnitMmolL) info.bgBeforeMeal else MealInfo.mgdL2mmolL(info.bgBeforeMeal_mgDL)
        val after = if (info.isUnitMmolL) info.bgAfterMeal else MealInfo.mgdL2mmolL(info.bgAfterMeal_mgDL)

        // Times are minutes of the day. Out-of-range values are clamped, so 1500 becomes 1439.
        return BgMealPoint(before, after,
            info.beforeMealTime.coerceIn(0, 1439), info.afterMealTime.coerceIn(0, 1439))
    }

    private fun BgMealPoint.toMealInfo(kind: Int): MealInfo {
        // MealInfo(index, bgBeforeMeal, bgAfterMeal, beforeMealTime, afterMealTime)；kind 1/2/3 = 早/中/晚餐。
        return MealInfo(kind, beforeMmol, afterMmol, beforeMinuteOfDay.coerceIn(0, 1439), afterMinuteOfDay.coerceIn(0, 1439))
    }

    // 血糖 mmol/L：设备单位为 mg/dL 时换算，拿不到单位按 mmol。
    internal fun bloodGlucoseMmol(v: Float): Double =
        if (lastCustomSetting?.bloodGlucoseUnit == EBloodGlucoseUnit.mg_dl) MetricSanity.glucoseMgdlToMmol(v.toDouble())
        else v.toDouble()

    // 尿酸 μmol/L：设备单位为 mg/dL 时换算；落在 (1200, 12000] 的值按十倍编码处理。
    internal fun uricAcidUmol(v: Float): Double {
        val d0 = v.toDouble()

        val d = if (lastCustomSetting?.uricAcidUnit == EUricAcidUnit.mg_dl) MetricSanity.uricAcidMgdlToUmol(d0) else d0

        // Applied after any unit conversion: a value in (1200, 12000] is treated as ten times too
        // large, so 4200 becomes 420; 1200 itself and anything above 12000 pass unchanged.
        return if (d > 1200.0 && d <= 12000.0) d / 10.0 else d
    }

    internal fun bodyComponentExtra(component: Any?): String {
        val raw = vendorExtraMap(component)
        // 各键超过阈值且不超过阈值十倍时按十倍编码 ÷10：
        val tenX = mapOf(
            "BMI" to 70.0, "bodyFatRate" to 48.0, "fatRate" to 100.0, "FFM" to 132.0,
            "muscleRate" to 90.0, "muscleMass" to 100.0, "subcutaneousFat" to 50.0,
            "bodyWater" to 80.0, "waterContent" to 217.0, "skeletalMuscleRate" to 70.0,
            "boneMass" to 8.0, "proteinProportion" to 30.0, "proteinMass" to 71.0,
            "basalMetabolicRate" to 3000.0,
        )
        for ((k, threshold) in tenX) {
            val v = (raw[k] as? Number)?.toDouble() ?: continue
            // The bounds are exclusive below and inclusive above: BMI 225 becomes 22.5, while 70
            // or 800 stays as it is. A missing or non-numeric key is skipped.
            if (v > threshold && v <= threshold * 10.0) raw[k] = v / 10.0
        }

        return gson.toJson(raw)
    }

    // 血脂 extra：
    // 1) 大写键归一为小驼峰键；
    // 2) 非 mg/dL 下 TCHO/TAG/HDL/LDL 落在 (100, 10000] 的值 ÷100；
    // 3) mg/dL 换算到 mmol/L。
    internal fun bloodComponentExtra(component: Any?): String {
        val raw = vendorExtraMap(component, mapOf("uricAcidUnit" to (lastCustomSetting?.uricAcidUnit?.name ?: "unknown"), "bloodFatUnit" to (lastCustomSetting?.bloodFatUnit?.name ?: "unknown")))
        for ((src, dst) in listOf("TCHO" to "tCHO", "TAG" to "tAG", "HDL" to "hDL", "LDL" to "lDL", "URICACID" to "uricAcid")) {
            val v = (raw[src] as? Number) ?: continue
            // An existing camelCase value wins over the uppercase one, and the uppercase key is
            // always dropped.
            if (raw[dst] == null) raw[dst] = v
            if (src != dst) raw.remove(src)
        }

        val u = lastCustomSetting?.bloodFatUnit
        if (u != EBloodFatUnit.mg_dl) {  // mg/dL 单位下不做 ÷100
            for (k in listOf("tCHO", "tAG", "hDL", "lDL")) {
                val v = (raw[k] as? Number)?.toDouble() ?: continue
                // This also runs when the unit is unknown (null), not only mmol/L. For example,
                // 520 becomes 5.2, and 100 stays 100.
                if (v > 100.0 && v <= 10000.0) raw[k] = v / 100.0
            }
        }

        // Runs only for mg/dL, so values are never both divided and converted. The unit tag is
        // rewritten so the JSON matches the converted numbers.
        if (u == EBloodFatUnit.mg_dl) {  // mg/dL → mmol/L
            for (k in listOf("tCHO", "hDL", "lDL")) {
                (raw[k] as? Number)?.let { raw[k] = MetricSanity.cholesterolMgdlToMmol(it.toDouble()) }
            }

            (raw["tAG"] as? Number)?.let { raw["tAG"] = MetricSanity.triglycerideMgdlToMmol(it.toDouble()) }
            raw["bloodFatUnit"] = "mmol_L"
        }

        return gson.toJson(raw)
    }

    private fun vendorExtraMap(vendor: Any?, extra: Map<String, Any> = emptyMap()): LinkedHashMap<String, Any> {
        // Extra entries go in first, so a getter that yields the same key overwrites them.
        val out = LinkedHashMap<String, Any>(extra)
        if (vendor == null) return out

        vendor.javaClass.methods
            .filter { it.parameterCount == 0 && it.name.startsWith("get") && it.name != "getClass" }
            .forEach { method ->
                val value = runCatching { method.invoke(vendor) }.getOrNull()
                // Only numbers, strings and booleans are kept, so enums and nested objects never
                // reach the JSON. A getter that throws is skipped.
                if (value == null || value !is Number && value !is String && value !is Boolean) return@forEach
                val key = method.name.removePrefix("get").let { name ->
                    when {
                        // Names starting with two capitals are kept as they are, so getTCHO gives
                        // "TCHO", which the renaming loop relies on. Otherwise getMuscleRate gives
                        // "muscleRate". Locale.ROOT keeps the lowercasing independent of the
                        // device language.
                        name.length > 1 && name[0].isUpperCase() && name[1].isUpperCase() -> name
                        name.isNotEmpty() -> name[0].lowercase(Locale.ROOT) + name.substring(1)
                        else -> name
                    }
                }

                out[key] = value
            }

        return out
    }

    /**
     * Returns null instead of "{}" when nothing was collected.
     */
    internal fun vendorExtraJson(vendor: Any?, extra: Map<String, Any> = emptyMap()): String? =
        vendorExtraMap(vendor, extra).takeIf { it.isNotEmpty() }?.let { gson.toJson(it) }

    // 睡眠记录转换：结束不晚于入睡或总时长越界的记录丢弃；
    // storageDate 可解析时作为归属日期，否则取醒来时刻所在日，再不行取今天。
    internal fun SleepData.toNight(storageDate: String? = null): SleepNight? {
        // A missing sleepDown makes the start "now", so any earlier end is rejected by the check
        // below.
        val start = sleepDown?.let { Instant.ofEpochSecond(it.timestampSeconds) } ?: Instant.now()
        val end = sleepUp?.let { Instant.ofEpochSecond(it.timestampSeconds) } ?: Instant.now()
        if (end <= start) {
            log("睡眠记录丢弃：结束 $end 不晚于入睡 $start（设备时间异常）")
            return null
        }

        // Total must be 1..1440 minutes. Zero, negative or over one day drops the whole record.
        val total = allSleepTime.takeIf { it > 0 && it <= 24 * 60 } ?: return run {
            log("睡眠记录丢弃：总时长 ${allSleepTime} 分钟越界")
            null
        }
        // Slash-separated dates are turned into ISO form before parsing. A blank or malformed
        // value falls back to the local date of the wake time.
        val date = storageDate?.let { runCatching { LocalDate.parse(it.trim().replace('/', '-')) }.getOrNull() }
            ?: runCatching { LocalDateTime.ofInstant(end, ZoneId.systemDefault()).toLocalDate() }.getOrNull()
            ?: LocalDate.now()
        // A deep or light figure that is negative or larger than the total becomes null instead of
        // being clamped.
        val deepSleep = deepSleepTime.takeIf { it in 0..total }
        val lightSleep = lowSleepTime.takeIf { it in 0..total }
        // Zero is treated as "not reported", so it becomes null.
        val qualityScore = sleepQulity.takeIf { it > 0 }

        val awakeningCount = wakeCount.takeIf { it > 0 }
        val segments = decodeSleepLine(sleepLine, start)

        return SleepNight(
            storageDate = date, bedDowntime = start, bedUptime = end,
            totalMinutes = total, deepMinutes = deepSleep, lightMinutes = lightSleep,
            remMinutes = null, wakeMinutes = null,
            qualityScore = qualityScore, wakeCount = awakeningCount, segments = segments,
        )
    }

}
