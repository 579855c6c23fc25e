/*
 * Renders the lower cards of a condition detail screen: three resource cards for formulas, herbs
 * and nutrition, and clinics, plus two source cards for follow-up items and the claim boundary.
 * The resource composable receives navigation callbacks from its caller and reads formulas and
 * clinics from TcmCatalog. When enabled is false, each resource card shows a placeholder line and
 * no trailing chip. Clinic rows come from matchedClinics, which maps the disease category to
 * service keywords and returns at most three bookable clinics.
 */
package com.vellenex.app.ui.conditions

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmClinic
import com.vellenex.app.data.tcm.TcmDisease

/**
 * Emits the three cards in a fixed order. onOpenFormulas is wired to both the trailing chip and
 * every formula row, so a row tap opens the formula library rather than a single formula.
 * onOpenClinic receives the tapped clinic's id.
 */
@Composable
fun A69DetailResourceSections(
    disease: TcmDisease,
    enabled: Boolean,
    onOpenFormulas: () -> Unit,
    onOpenHerbs: () -> Unit,
    onOpenClinics: () -> Unit,
    onOpenClinic: (String) -> Unit,
) {
    FsSectionCard("经验调理方", trailing = {
        if (enabled) FsChip("查看调理方库", FsTone.Jade, onOpenFormulas, true)
    }) {
        if (enabled) {
            // Shows only the first five formulas for the category. If the category has none, the
            // card holds just the disclaimer.
            TcmCatalog.formulasForCategory(disease.category).take(5).forEach { formula ->
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.cardAlt)
                        .clickable(onClick = onOpenFormulas).padding(FsTheme.space.sm),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The name takes the remaining row width through weight(1f), so the
                        // evidence chip stays at the right edge.
                        Text(formula.name, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            color = FsTheme.colors.ink, modifier = Modifier.weight(1f))
                        // The chip gets a null click handler, so taps on it fall through to the
                        // row's clickable.
                        FsChip("证据 ${formula.evidenceLevel}", FsTone.Neutral, null, true)
                    }
                    // Joins at most two contraindications with "、". With an empty list, the label
                    // ends right after the colon.
                    Text("禁忌：${formula.contraindications.take(2).joinToString("、")}",
                        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                }
            }
            Text("经验调理方不替代诊疗；不提供个体剂量，出现就医提醒请就医。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        } else Text("筹备中：暂不开放调理方入口。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }

    FsSectionCard("药材与营养", trailing = {
        if (enabled) FsChip("查看药材档案", FsTone.Jade, onOpenHerbs, true)
    }) {
        if (enabled) {
            // These three lines are fixed text and do not depend on the disease.
            listOf(
                "药食同源食材：只在商城按普通食品购买，不宣称疗效。",
                "中药饮片 / 毒性饮片：需医师处方 + 药师审方，不在商城销售。",
                "微量元素：批次检测、人体检测、补充剂三类数据分开，不互相替代。",
            ).forEach { line ->
                Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                    Text("·", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
                    Spacer(Modifier.width(8.dp))
                    Text(line, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.weight(1f))
                }
            }
        } else Text("筹备中：暂不开放药材与营养入口。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }

    FsSectionCard("诊所与服务", trailing = {
        if (enabled) FsChip("查看诊所", FsTone.Jade, onOpenClinics, true)
    }) {
        if (enabled) {
            // The count in each row covers every in-scope service the clinic offers, not just the
            // category matches. For example, a clinic with four services, two of them in scope,
            // shows "2 项可预约服务".
            matchedClinics(disease).forEach { clinic ->
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.cardAlt)
                        .clickable { onOpenClinic(clinic.id) }.padding(FsTheme.space.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(clinic.name, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                        Text("${clinic.city} · ${clinic.services.count { it.inScope }} 项可预约服务 · 证照有效",
                            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    }
                    FsChip("详情", FsTone.Jade, null, true)
                }
            }
            Text("仅展示证照有效且能力匹配的诊所；排班以诊所实时信息为准。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        } else Text("筹备中：暂不开放诊所预约入口。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}

@Composable
fun A69DetailSourceSections(disease: TcmDisease) {
    FsSectionCard("随访复查") {
        // Each surveillance string becomes one bullet row. An empty list leaves only the optional
        // tier note.
        disease.surveillance.forEach { Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
            Text("·", style = FsTheme.type.captionXs, color = FsTheme.colors.brand); Spacer(Modifier.width(8.dp))
            Text(it, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.weight(1f))
        } }
        // The tier is compared to the exact string "C". Any other value, including a lowercase
        // one, shows no note.
        if (disease.tier == "C") {
            Text("该病种以随访协同为主：不生成以病灶变化为目标的打卡任务。",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.goldDeep)
        }
    }

    FsSectionCard("来源与边界") {
        Text("来源：病种目录与分层规则；管理原则引自公开指南/共识与中医经验整理。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        // claimBoundary is inserted verbatim after the fixed review text.
        Text("审核：医学 + 内容 + 法务；版本 v1.0。边界：${disease.claimBoundary}",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
    }
}

// Bookable clinics offering an in-scope service that fits the category; falls back to any bookable clinic.
private fun matchedClinics(disease: TcmDisease): List<TcmClinic> {
    // Category strings must match exactly. Any category not listed here falls to the else list, so
    // it still gets a keyword set.
    val categoryServices = when (disease.category) {
        "消化肝胆" -> listOf("中医内科问诊", "艾灸")
        "妇科生殖" -> listOf("中医内科问诊", "艾灸", "推拿")
        "泌尿男科" -> listOf("艾灸", "中医内科问诊")
        "骨关节运动" -> listOf("推拿", "针灸", "中医内科问诊")
        "神经精神睡眠" -> listOf("针灸", "推拿", "中医内科问诊")
        "眼耳口" -> listOf("针灸", "中医内科问诊")
        "皮肤" -> listOf("拔罐", "针灸", "中医内科问诊")
        "免疫血液" -> listOf("艾灸", "针灸", "中医内科问诊")
        "心脑血管" -> listOf("中医内科问诊", "针灸")
        "代谢内分泌" -> listOf("中医内科问诊", "艾灸")
        "呼吸耳鼻喉" -> listOf("中医内科问诊", "针灸", "穴位贴敷")
        else -> listOf("推拿", "针灸", "中医内科问诊")
    }
    // A clinic qualifies only if it is bookable and has at least one in-scope service whose name
    // contains a keyword as a substring. For example, for category 皮肤, an in-scope service named
    // "拔罐理疗" matches "拔罐".
    val matched = TcmCatalog.clinics.filter { TcmCatalog.clinicBookable(it) }
        .filter { clinic -> clinic.services.any { it.inScope && categoryServices.any { svc -> it.name.contains(svc) } } }
    // The fallback is still capped at three clinics. If no clinic is bookable, the list is empty
    // and the card shows only its note.
    return matched.ifEmpty { TcmCatalog.clinics.filter { TcmCatalog.clinicBookable(it) } }.take(3)
}
