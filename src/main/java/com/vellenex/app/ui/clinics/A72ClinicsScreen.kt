/*
 * Shows a directory of clinics from a fixed catalogue, narrowed by a set of saveable filter values
 * that are all combined with AND, then shows counts, an empty state or one card per match. The
 * screen composable owns all filter state and hands each value to the filter section together with
 * a setter lambda, so any change recomposes the screen and recomputes the matches. Two lookup
 * helpers turn a license status string into a label and a tone, and matchesCategory links disease
 * categories to the service names a clinic must offer.
 */
package com.vellenex.app.ui.clinics

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.nav.FsSectionTabs
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmClinic
import com.vellenex.app.domain.care.ClinicSupply

@Composable
fun A72ClinicsScreen(
    onOpenClinic: (String) -> Unit,
    onNavigate: (String) -> Unit = {},
    initialTier: String? = null,
) {
    // A blank initial tier counts as "全部". Because the value is saveable, the argument only seeds
    // the first composition and is ignored after that.
    var supplyFilter by rememberSaveable { mutableStateOf(initialTier?.takeIf { it.isNotBlank() } ?: "全部") }
    var city by rememberSaveable { mutableStateOf("全部") }
    var category by rememberSaveable { mutableStateOf("全部") }
    var disease by rememberSaveable { mutableStateOf("") }
    var service by rememberSaveable { mutableStateOf("全部") }
    var doctor by rememberSaveable { mutableStateOf("") }
    var priceMax by rememberSaveable { mutableStateOf("全部") }
    var date by rememberSaveable { mutableStateOf("全部") }
    var insurance by rememberSaveable { mutableStateOf("全部") }
    var onlyAvailable by rememberSaveable { mutableStateOf(false) }
    var panelOpen by rememberSaveable { mutableStateOf(false) }
    // "全部" stays first and the city names follow in first-seen order; the header shows cities.size
    // - 1 as the city count, which relies on that leading entry.
    val cities = listOf("全部") + TcmCatalog.clinics.map { it.city }.distinct()
    // Dates are taken from every slot, including slots with no times, so picking one of these
    // dates can still match no clinic.
    val dates = listOf("全部") + TcmCatalog.clinics.flatMap { c -> c.slots.map { it.date } }.distinct()
    val categoryTags = listOf("全部", "问诊", "针灸", "推拿", "艾灸", "拔罐", "正骨", "贴敷", "代煎")
    // The list is recomputed on every recomposition, and each condition passes straight away while
    // its value is still the default. Only in-scope services count for the service and price
    // checks. For price, the cheapest in-scope service with a positive fen price must fall in
    // 1..priceMax*100. For example, "200" allows up to 20000 fen, so a clinic whose cheapest
    // priced service is 15000 passes and one at 25000 fails. A clinic with no priced service gives
    // 0 and is dropped. The disease text first selects catalogue diseases by name or category, and
    // the clinic passes if any of those categories fits its services.
    val filtered = TcmCatalog.clinics.filter { c ->
        val svc = c.services.filter { it.inScope }
        (city == "全部" || c.city == city) &&
            ClinicSupply.matchesFilter(c, supplyFilter) &&
            (category == "全部" || matchesCategory(c, category)) &&
            (disease.isBlank() || TcmCatalog.diseases.filter { d ->
                d.name.contains(disease, ignoreCase = true) || d.category.contains(disease, ignoreCase = true)
            }.any { d -> matchesCategory(c, d.category) }) &&
            (service == "全部" || svc.any { it.name.contains(service) }) &&
            (doctor.isBlank() || c.doctors.any { d -> d.name.contains(doctor, ignoreCase = true) || d.title.contains(doctor, ignoreCase = true) || d.scope.contains(doctor, ignoreCase = true) }) &&
            (priceMax == "全部" || (svc.filter { it.priceFen > 0 }.minOfOrNull { it.priceFen } ?: 0).let { p -> p in 1..(priceMax.toInt() * 100) }) &&
            (date == "全部" || c.slots.any { it.date == date && it.times.isNotEmpty() }) &&
            when (insurance) {
                "医保" -> c.insuranceMedical
                "商保" -> c.insuranceCommercial
                "自费" -> c.insuranceSelfPay
                else -> true
            } &&
            (!onlyAvailable || TcmCatalog.clinicBookable(c))
    }
    FsScaffold(
        header = {
            FsHeroCard {
                Text("中医诊所", color = FsTheme.colors.onBrandText, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
                Text("${TcmCatalog.clinics.size} 家合作诊所 · ${cities.size - 1} 个城市 · 证照有效且在执业范围内才可预约", color = FsTheme.colors.onBrandText.copy(alpha = 0.62f), style = FsTheme.type.captionXs)
            }
            FsNavChrome("app/clinics", title = "中医诊所")
            FsSectionTabs("app/clinics", onNavigate)
        },
    ) {
        FsSectionCard(onClick = { onNavigate("app/booking") }) {
            Text("🏥 我的随访门诊")
        }
            // Filter panel
            A72ClinicFilterSection(
                supplyFilter, { supplyFilter = it },
                cities, city, { city = it },
                panelOpen, { panelOpen = !panelOpen },
                disease, { disease = it },
                category, { category = it },
                service, categoryTags, { service = it },
                doctor, { doctor = it },
                priceMax, { priceMax = it },
                dates, date, { date = it },
                insurance, { insurance = it },
                onlyAvailable, { onlyAvailable = !onlyAvailable },
            )
            // The bookable count covers the filtered clinics whether or not onlyAvailable is set,
            // so it can be lower than the total shown beside it.
            val available = filtered.count { TcmCatalog.clinicBookable(it) }
            Text("共 ${filtered.size} 家 · 可预约 $available 家 · 证照异常或暂停的诊所仅可查看，不可预约", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            if (filtered.isEmpty()) {
                // Clearing resets every filter to the same starting values used at seeding,
                // including the initialTier fallback, but leaves panelOpen as it is.
                FsEmptyState(
                    title = "没有符合筛选条件的诊所",
                    hint = "可放宽价格或开放时段条件；证照异常、暂停执业的诊所不会出现在可预约结果里。",
                    action = { FsButtonGhost("清除筛选", { supplyFilter = initialTier?.takeIf { it.isNotBlank() } ?: "全部"; city = "全部"; category = "全部"; disease = ""; service = "全部"; doctor = ""; priceMax = "全部"; date = "全部"; insurance = "全部"; onlyAvailable = false }, Modifier.fillMaxWidth()) },
                )
            } else {
                // The card's click reports only the clinic id, so the receiver must look the
                // clinic up again.
                filtered.forEach { clinic -> A72ClinicCard(clinic) { onOpenClinic(clinic.id) } }
            }
            Text("平台不自称医疗机构；问诊、针灸、推拿、艾灸、拔罐等诊疗行为由持证诊所与医师完成。价格与时段以机构公示为准；本页为示例数据，资质与医师信息为示例信息，真实预约以机构排班与知情同意为准。", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
    }
}

/**
 * Any status other than the four known ones, blank included, falls back to the
 * pending-verification label.
 */
fun licenseLabel(status: String) = when (status) {
    "valid" -> "证照有效"
    "expiring" -> "即将到期 · 换证中"
    "suspended" -> "合作暂停"
    "expired" -> "证照过期"
    else -> "证照待核验"
}

/**
 * Suspended and expired share the risk tone, while any unknown status gets the neutral tone,
 * matching the pending label above.
 */
fun licenseTone(status: String): FsTone = when (status) {
    "valid" -> FsTone.Jade
    "expiring" -> FsTone.Gold
    "suspended", "expired" -> FsTone.Risk
    else -> FsTone.Neutral
}

// A clinic fits a disease category when one of its in-scope services names a treatment suited to it.
private fun matchesCategory(clinic: TcmClinic, category: String): Boolean {
    // The else branch covers every unlisted category and adds "康复", which the service tag list
    // does not offer.
    val tags = when (category) {
        "代谢内分泌" -> listOf("问诊", "艾灸")
        "骨关节运动" -> listOf("问诊", "推拿", "针灸")
        "呼吸耳鼻喉" -> listOf("问诊", "针灸", "贴敷", "拔罐")
        "皮肤" -> listOf("问诊", "拔罐", "针灸")
        "眼耳口" -> listOf("问诊", "针灸")
        "免疫血液" -> listOf("问诊", "艾灸", "针灸")
        "妇科生殖" -> listOf("问诊", "艾灸", "推拿")
        "心脑血管" -> listOf("问诊", "针灸")
        "泌尿男科" -> listOf("问诊", "艾灸")
        "消化肝胆" -> listOf("问诊", "艾灸")
        "神经精神睡眠" -> listOf("问诊", "针灸", "推拿")
        else -> listOf("问诊", "推拿", "康复")
    }
    // Matching is by substring. For example, under "皮肤" an in-scope service whose name contains
    // "拔罐" is enough, while a matching service that is out of scope is ignored.
    return clinic.services.any { s -> s.inScope && tags.any { s.name.contains(it) } }
}
