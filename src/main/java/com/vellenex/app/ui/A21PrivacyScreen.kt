/*
 * Renders the privacy and consent management screen for whichever subject is current in
 * SubjectSession, keyed so that switching subjects reloads that subject's consents from the
 * server. Consent rows come from ConsentStore, access records from AccessLogStore, and the
 * privacy-computing card is gated by OpsConfigStore, all collected as Compose state. Toggles for
 * purposes and personalized recommendations launch suspend calls in the screen's coroutine scope.
 * A revoke request parks the chosen consent in revokeTarget, which opens a bottom sheet whose
 * confirm button hands the consent to withdraw. withdraw flips pending scopes locally and sends
 * all other scopes to the server, reporting only through toast.
 */
package com.vellenex.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ConsentDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.security.AppLock
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.mock.MockContent
import com.vellenex.app.data.mock.PrivacyPurpose
import com.vellenex.app.data.ops.OpsConfigStore
import com.vellenex.app.data.privacy.AccessLogStore
import com.vellenex.app.data.privacy.ConsentStore
import com.vellenex.app.domain.DeviceDataAlerts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A21 隐私与授权管理 —— 用途独立授权、本机访问锁、访问记录、设备数据提醒。 */

private const val PERSONALIZED_SCOPE = "个性化推荐"

/**
 * Returns the first consent whose scope equals purposeKey, so if several rows share a scope the
 * earliest in list order wins, and an empty list or unknown key yields null.
 */
private fun consentOrNull(consents: List<ConsentDto>, purposeKey: String): ConsentDto? =
    consents.firstOrNull { it.scope == purposeKey }

/**
 * A21 隐私与授权管理。授权、记录与身份行均按当前主体读取，主体切换时重拉授权状态。
 */
@Composable
fun A21PrivacyScreen(@Suppress("UNUSED_PARAMETER") onNavigateModule: (String) -> Unit) {
    val toast = LocalFsToast.current
    val ctx = LocalContext.current
    // Seeded once from AppLock when the screen enters composition; afterwards only the toggle
    // callbacks below keep this flag in step with the stored setting.
    var appLockOn by remember { mutableStateOf(AppLock.isEnabled(ctx)) }
    var deviceAlertsOn by remember { mutableStateOf(DeviceDataAlerts.isEnabled(ctx)) }
    // Remembered without a key, so it is read once; a lock screen set up in system settings while
    // this screen stays composed is not seen until the screen is recomposed from scratch.
    val hasDeviceCredential = remember { AppLock.hasDeviceCredential(ctx) }
    // 待撤回确认的 consent（底部弹窗承载，非系统对话框）；null = 弹窗收起。
    var revokeTarget by remember { mutableStateOf<ConsentDto?>(null) }
    val currentId by SubjectSession.currentId.collectAsState()
    // profileOf can return null for the collected id, so the header falls back to
    // SubjectSession.current.
    val currentProfile = SubjectSession.profileOf(currentId) ?: SubjectSession.current
    val locator = LocalLocator.current
    val scope = rememberCoroutineScope()
    val consents by ConsentStore.items.collectAsState()
    val reachable by ConsentStore.reachable.collectAsState()
    // 进页拉一次当前主体的真实授权状态（key=主体，切换即重拉）。
    LaunchedEffect(currentId) { ConsentStore.refresh(locator.api, currentId, scope) }
    // ConsentStore.items may hold rows for several subjects; every section below uses only the
    // current subject's rows.
    val subjectConsents = consents.filter { it.subjectId == currentId }
    val accessLogState by AccessLogStore.state.collectAsState()
    // 本主体的记录，另含全部登录成功/失败记录
    val allLogEntries = accessLogState.filter {
        // Login records pass this filter whatever their subjectId, so a login failure recorded
        // under another subject still appears here.
        it.subjectId == currentId || it.kind == "login_success" || it.kind == "login_failure"
    }
    val purposes = MockContent.privacyPurposes
    val ops by OpsConfigStore.config.collectAsState()

    // 切换单项用途授权（必选用途本机直接拦截）
    val togglePurpose: (PrivacyPurpose) -> Unit = { p ->
        if (!p.required) {
            // A purpose with no consent row counts as off, the same as a row with granted false.
            val current = consentOrNull(subjectConsents, p.purpose)
            val on = current?.granted == true
            // Runs in the composition's scope, so the call is cancelled if the screen leaves
            // composition before it finishes.
            scope.launch { applyPurposeToggle(locator, p, on, currentId, toast) }
        }
    }
    // The hero shows the current subject's name and label, so the user can see whose consents the
    // toggles below change.
    FsScaffold(
        hero = {
            FsHeroCard(true) {
                Text("隐私与授权管理", style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.onBrandText)
                Text("用途分开、逐项授权 · 撤回阻断后续依赖，独立功能保留可用", style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.62f))
                // 显式标注当前主体
                Text("当前主体：${currentProfile.name} · ${currentProfile.detailLabel}", style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.72f))
            }
        },
    ) {
        // A21LocalSecuritySection
        A21LocalSecuritySection(
            appLockOn = appLockOn,
            deviceAlertsOn = deviceAlertsOn,
            hasDeviceCredential = hasDeviceCredential,
            onAppLockToggle = {
                if (appLockOn) {
                    // The setting is written before the local flag so the stored value and the
                    // switch change together; turning the lock off needs no credential check.
                    AppLock.setEnabled(ctx, false); appLockOn = false
                    toast("已关闭本机锁")
                } else if (!hasDeviceCredential) {
                    toast("请先在系统设置里设置锁屏密码或生物识别，再开启本机锁")
                } else {
                    AppLock.setEnabled(ctx, true); appLockOn = true
                    toast("已开启本机锁；下次进入、后台超过 1 分钟或前台 10 分钟无操作需验证")
                }
            },
            onDeviceAlertsToggle = {
                deviceAlertsOn = !deviceAlertsOn
                DeviceDataAlerts.setEnabled(ctx, deviceAlertsOn)
                toast(if (deviceAlertsOn) "已开启设备与数据提醒" else "已关闭设备与数据提醒")
            },
        )

        // A21PurposeSection
        A21PurposeSection(
            purposes = purposes,
            consentFor = { key -> consentOrNull(subjectConsents, key) },
            onTogglePurpose = togglePurpose,
        )

        // A21PersonalizedSection
        val personalizedCons = consentOrNull(subjectConsents, PERSONALIZED_SCOPE)
        // Treated as off when the subject has no personalized-recommendation row, e.g. a fresh
        // subject with an empty consent list.
        val personalizedOn = personalizedCons != null && personalizedCons.granted
        A21PersonalizedSection(
            checked = personalizedOn,
            onClick = {
                val on = personalizedCons != null && personalizedCons.granted
                scope.launch { applyPersonalizedToggle(locator, on, currentId, toast) }
            },
        )

        // A21ConsentSection —— 用途授权记录里每项授权的撤回走底部弹窗确认（非系统对话框）。
        A21ConsentSection(
            consents = subjectConsents,
            online = reachable,
            pending = ConsentStore.pendingScopes(currentId),
            onRefresh = { ConsentStore.refresh(locator.api, currentId, scope) },
            onRequestRevoke = { revokeTarget = it },
        )

        // A21NotesSection
        A21NotesSection()
        // A21SecurityMeasuresSection
        A21SecurityMeasuresSection()

        // The privacy-computing card is composed only while the ops config flag is true and
        // disappears as soon as the collected config turns it off.
        if (ops.privacyComputing) A21PrivacyComputingSection()

        // A21AccessLogSection
        A21AccessLogSection(logs = allLogEntries)
        // A21FooterSection
        A21FooterSection()
    }

    // ── 撤回授权确认弹窗（非系统对话框）───────────
    FsBottomSheet(
        visible = revokeTarget != null,
        onDismiss = { revokeTarget = null },
        title = "撤回授权",
    ) {
        // Snapshot of the pending target; the sheet body can compose while revokeTarget is null,
        // so the text below uses a null-safe fallback.
        val target = revokeTarget
        Text(
            "撤回「${target?.scope ?: ""}」后，依赖该授权的后续处理将停止；" +
                "已发生的服务与法定留存不受影响。",
            style = FsTheme.type.bodySm,
            color = FsTheme.colors.inkA(0.8f),
        )
        // 撤回影响说明
        Column(
            modifier = Modifier.padding(top = FsTheme.space.sm),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Each impact line is drawn as its own bullet under the summary.
            REVOKE_IMPACT.forEach { line ->
                Text("· $line", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            }
        }
        // withdraw is called before revokeTarget is cleared, and the network part runs in a
        // coroutine, so the sheet closes at once and the outcome arrives later as a toast.
        FsButtonPrimary(
            text = "确认撤回",
            onClick = {
                target?.let { t -> withdraw(toast, scope, currentId, locator, t) }
                revokeTarget = null
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.md),
        )
        // Cancel only clears the target; no consent state is touched.
        FsButtonGhost(
            text = "取消",
            onClick = { revokeTarget = null },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.xs),
        )
    }
}

// 撤回授权：尚未提交的授权本机直接改为拒绝，其余提交服务端；结果只出 toast。
private fun withdraw(
    toast: (String) -> Unit,
    scope: CoroutineScope,
    subjectId: String,
    locator: ServiceLocator,
    consent: ConsentDto,
) {
    // A scope still waiting for submission is revoked on the device only; the server is not called
    // on this path.
    if (consent.scope in ConsentStore.pendingScopes(subjectId)) {
        // 未提交的授权：本机改为拒绝，联网后自动提交。
        ConsentStore.grantLocally(subjectId, listOf(consent.scope), false)
        toast("已本机撤回「${consent.scope}」，联网后自动提交")
        return
    }
    // Server path: ConsentStore.set returns a Result, and each outcome becomes a toast, with
    // "网络不可用" shown when the exception has no message.
    scope.launch {
        ConsentStore.set(locator.api, subjectId, consent.scope, false)
            .onSuccess { toast("已撤回「${consent.scope}」授权，停止后续依赖处理") }
            .onFailure { e -> toast("撤回失败：${e.message ?: "网络不可用"}，授权未变更") }
    }
}

/**
 * Static card listing the four privacy-computing measures; it reads no state and is shown only
 * when the ops flag allows it.
 */
@Composable
private fun A21PrivacyComputingSection() {
    val planes = listOf(
        "端侧计算" to "设备原始波形与连续体征在手机本地完成指标计算，平台仅接收结论与任务必需样本。",
        "最小化上传" to "按目的与当前任务取最小字段；一次授权不自动扩大用途，亲属代理同样受限于授权范围。",
        "可用不可见" to "跨机构分析与模型训练采用去标识、隔离环境与访问审计；节点未接入时不展示相关能力。",
        "医生可见" to "医生只查看授权范围内的最小字段，不下载原始波形，不把健康资料用于商品导购。",
    )
    FsSectionCard(title = "个人健康数据隐私计算") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            planes.forEach { (t, d) ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                    // The 56 dp label column keeps the four-character titles aligned, and the
                    // description takes the remaining width through weight.
                    Text(t, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brand, modifier = Modifier.width(56.dp))
                    Text(d, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.weight(1f))
                }
            }
        }
        Text("隐私计算节点尚未接入；以上为端侧计算、最小化上传与访问审计等已落地措施。关闭该入口只停新入口，隐私权利与历史记录不受影响。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.4f), modifier = Modifier.padding(top = FsTheme.space.sm))
    }
}

// A21SecurityMeasuresSection —— 安全措施说明卡（传输 / 存储 / 展示 等技术措施说明）。
@Composable
private fun A21SecurityMeasuresSection() {
    // Label and description pairs, rendered in list order as rows of the security card.
    val measures = listOf(
        "传输" to "全站加密传输；页面不在本机长期保存敏感信息",
        "存储" to "敏感健康项目加密存储；手机登录凭证使用系统密钥库加密",
        "展示" to "手机号、证件号默认隐藏敏感信息（如 138****5678）；完整值仅在本人或经授权场景显示",
        "安全记录" to "访问与操作记录（谁 / 何时 / 目的 / 范围），日志与安全记录同样隐藏敏感信息",
        "权限" to "按角色最小权限；管理端导出须审批，批准后按权限隐藏敏感信息下载",
    )
    FsSectionCard(title = "安全措施") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            measures.forEach { (label, text) ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                    // The narrower 28 dp label column suits the two-character labels; the
                    // four-character label "安全记录" is also squeezed into this width.
                    Text(label, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brand, modifier = Modifier.width(28.dp))
                    Text(text, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.weight(1f))
                }
            }
        }
        // Closing note under the rows, drawn in a fainter ink than the descriptions.
        Text("以上为已实施的技术与管理措施；测评报告与安全记录材料可按监管要求提供。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.4f), modifier = Modifier.padding(top = FsTheme.space.sm))
    }
}
