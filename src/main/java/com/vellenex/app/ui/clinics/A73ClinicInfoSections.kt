/*
 * Composable section cards for a clinic detail screen, each drawn inside FsSectionCard with the
 * theme's caption styles. The caller picks which to show: a not-found notice, a closed-booking
 * notice, license details, a tier-specific service card or an environment summary. The tier card
 * reads clinic fields, ClinicSupply helpers and the TcmCatalog lookup, and passes route strings to
 * the caller's onNavigate callback instead of navigating itself. No state is held or shared
 * between the sections.
 */
package com.vellenex.app.ui.clinics

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmClinic
import com.vellenex.app.domain.care.ClinicSupply

@Composable fun A73ClinicNotFoundSection() {
    FsSectionCard(title = "未找到诊所") { Text("该诊所暂无档案，请返回重新选择。", color = FsTheme.colors.inkA(.55f), style = FsTheme.type.caption) }
}

@Composable fun A73ClinicClosedSection(clinic: TcmClinic) {
    FsSectionCard(title = "预约入口已关闭") {
        // Only "expired" and "expiring" get their own license messages; every other licenseStatus
        // value falls through to the suspended-partnership message, so a new status string would
        // show that text.
        val msg = when (clinic.licenseStatus) {
            "expired" -> "医疗机构执业许可证已过期，不得展示预约入口，请选择其他有效机构。"
            "expiring" -> "医疗机构执业许可证即将到期，换证完成前不开放新预约；已预约按原规则服务。"
            else -> "合作已暂停，暂停预约与服务；如需帮助请联系服务台。"
        }
        // The message uses the risk colour and medium weight so it stands out from the muted
        // captions in the other sections.
        Text(msg, color = FsTheme.colors.risk, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
    }
}

@Composable fun A73ClinicLicenseSection(clinic: TcmClinic) {
    FsSectionCard(title = "机构资质与执业范围") {
        Text("许可证号：${clinic.licenseNo}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f))
        Text("证照状态：${licenseLabel(clinic.licenseStatus)}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f))
        // Scopes are joined with the Chinese enumeration comma, so ["a", "b"] shows as "a、b"; an
        // empty list leaves only the label.
        Text("执业范围：${clinic.practiceScope.joinToString("、")}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f))
        Text("感染控制：${clinic.infectionControl}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f))
    }
}

/**
 * The branches are tested in order, so a community_station or public_hospital tier wins even when
 * supply.careStore is true. If none match, nothing is drawn, and supply is read only in the last
 * branch.
 */
@Composable fun A73ClinicTierSection(clinic: TcmClinic, supply: ClinicSupply.Split, onNavigate: (String) -> Unit) {
    if (clinic.tier == "community_station") {
        FsSectionCard(title = "家庭日常服务") {
            Text("100㎡ 社区青年中医服务站：以就近随访、执行复核与家庭日常服务为主；不替代上级机构的诊断与处方。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f))
            Spacer(Modifier.height(4.dp))
            // Each capability from communityCanDo becomes its own bullet line; an empty result
            // adds no lines.
            ClinicSupply.communityCanDo(clinic).forEach {
                Text("· $it", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f))
            }
            Text("不能做：超出登记能力的检查、诊断与处方；需要时转上级机构。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep, modifier = Modifier.padding(top = 4.dp))
            // The referral button appears only when referralUpId is non-null and that id is found
            // in TcmCatalog.clinicsById; otherwise the card ends after the warning text.
            clinic.referralUpId?.let { TcmCatalog.clinicsById[it] }?.let { up ->
                FsButtonGhost("转上级：${up.name}", { onNavigate(R.clinicRoute(up.id)) }, Modifier.fillMaxWidth().padding(top = 4.dp))
            }
        }
    } else if (clinic.tier == "public_hospital") {
        FsSectionCard(title = "普惠与托底") {
            Text("公立医院承接慢病逆转的普惠与托底：就医提醒处置、必要检查、并发症与多学科判断；号源与支付以医院实际安排为准。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f))
            // This route is a fixed string, unlike the upper-clinic route above, which comes from
            // R.clinicRoute.
            FsButtonGhost("三步转诊", { onNavigate("app/referral") }, Modifier.fillMaxWidth().padding(top = 4.dp))
        }
    } else if (supply.careStore) {
        FsSectionCard(title = "诊疗与医养超市分区") {
            Text(supply.note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f))
            Text("诊疗区：问诊、针灸、推拿、艾灸、拔罐、代煎与康复评估。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f), modifier = Modifier.padding(top = 4.dp))
            Text("超市区：药食同源、普通食品、用品与器械；独立结算，不进入诊疗购物车，可自提。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f), modifier = Modifier.padding(top = 4.dp))
            FsButtonGhost("去医养商城", { onNavigate("app/mall") }, Modifier.fillMaxWidth().padding(top = 4.dp))
        }
    }
}

/**
 * Takes no parameters, so every clinic shows the same static summary text.
 */
@Composable fun A73ClinicEnvironmentSection() {
    FsSectionCard(title = "设备与环境") {
        Text("展示近期消杀、通风、设备校准与故障记录摘要；支付页回流长链：预约 → 面诊 → 执行 → 复核 · 总耗时已最小化。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f))
    }
}
