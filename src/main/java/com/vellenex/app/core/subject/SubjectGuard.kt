/*
 * Decides whether the page for the currently selected subject may be shown, and wraps the page
 * content to match. rememberSubjectGuard reads the current subject and the denied-preview flag
 * from SubjectSession and looks up that subject's health access. It merges the whole-page rule
 * with isPartialScopeDenied into one SubjectGuardVerdict. SubjectGuarded then uses the verdict in
 * three ways: it writes an AccessLogStore entry for family viewers, swaps the page for
 * DeniedScreen when blocked, and otherwise puts a hint bar above the content. Only a family viewer
 * on a Health or Clinical page can end up blocked.
 */
package com.vellenex.app.core.subject

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsPermissionDeniedBlock
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.data.family.FamilyGrantStore
import com.vellenex.app.data.privacy.AccessLogStore

/** 页面类型对应的标题，用于拦截页与审计文案 */
private val kindTitle: Map<PageKind, String> =
    mapOf(PageKind.Health to "健康", PageKind.Clinical to "医疗", PageKind.Transaction to "服务")

/**
 * 是否触发“部分授权 · 范围外拦截”态：
 * <ul>
 *   <li>家属 + 健康/医疗页 + 已授权 + 未整体关闭预览；</li>
 *   <li>作用域包含“全部” -> 不拦截；</li>
 *   <li>本页声明的领域无一项在作用域内（含声明为空） -> 拦截。</li>
 * </ul>
 */
internal fun isPartialScopeDenied(
    kind: PageKind?,
    family: Boolean,
    healthAllowed: Boolean,
    deniedPreview: Boolean,
    scope: List<String>,
    allowScope: List<String>,
): Boolean {
    // Null and Transaction pages are outside the health scope rules, so they are never blocked
    // here.
    if (kind == null || kind == PageKind.Transaction) return false
    // Unauthorised or preview-off family access is already blocked by the whole-page rule, so this
    // check covers only the authorised case.
    if (!family || !healthAllowed || deniedPreview) return false
    // A scope holding the "全部" entry covers every domain, so no per-domain check is needed.
    if (scope.contains("全部")) return false
    // Denied when none of the page's declared domains is in scope. With allowScope ["a","b"] and
    // scope ["b"], the result is false. With an empty allowScope, none() is true, so a page that
    // declares no domains is denied.
    return allowScope.none { it in scope }
}

/**
 * 聚合判定：按当前视角给出是否拦截。
 *
 * 算法：
 *  1) 主视角（本人/护理者）->[blocked]=false；
 *  2) 家属视角 + [PageKind.Transaction] -> [blocked]=false；
 *  3) 家属视角 + 健康/医疗类 -> [blocked] = !healthAllowed || deniedPreview；
 *  4) 另外，[isPartialScopeDenied] 成立时同样 [blocked]=true。
 */
@Composable
fun rememberSubjectGuard(
    kind: PageKind?,
    allowScope: List<String> = emptyList(),
): SubjectGuardVerdict {
    val currentId by SubjectSession.currentId.collectAsState()
    val deniedPreview by SubjectSession.deniedPreview.collectAsState()
    // 听 FamilyGrantStore 的变更：授权发生变化时强制重判。
    FamilyGrantStore.state.collectAsState()
    // Falls back to the first profile when currentId has no profile. This assumes profiles is
    // non-empty, or the index throws.
    val subject = SubjectSession.profileOf(currentId) ?: SubjectSession.profiles[0]
    val isFamily = subject.relation == SubjectRelation.Family

    val access = SubjectSession.healthAccessFor(subject.id)
    // Whole-page rule. A family viewer with access.allowed = false, or with deniedPreview on, is
    // blocked whatever the scope.
    val blocked = when {
        kind == null -> false
        kind == PageKind.Transaction -> false
        isFamily -> !access.allowed || deniedPreview
        else -> false
    }
    val partialScopeDenied = isPartialScopeDenied(
        kind = kind,
        family = isFamily,
        healthAllowed = access.allowed,
        deniedPreview = deniedPreview,
        scope = access.scope,
        allowScope = allowScope,
    )
    // The verdict is blocked when either the whole-page rule or the partial-scope rule holds.
    return SubjectGuardVerdict(
        subject = subject,
        family = isFamily,
        healthAllowed = access.allowed,
        scope = access.scope,
        blocked = blocked || partialScopeDenied,
    )
}

@Composable
private fun GoldHintBar(text: String) {
    // The clip and the border share the same card shape, so the border follows the rounded
    // corners.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Person, null, modifier = Modifier.padding(end = 0.dp), tint = FsTheme.colors.goldDeep)
        Text(text = text, color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
    }
}

/**
 * 整体拦截占位：
 * <ul>
 *   <li>权限拦截块：当前查看 · 授权情况 · 引导去家庭与授权；</li>
 *   <li>可选“返回我的”按钮；</li>
 *   <li>底部说明条。</li>
 * </ul>
 */
@Composable
private fun DeniedScreen(
    subject: SubjectProfile,
    kind: PageKind,
    scope: List<String>,
    onGrant: () -> Unit,
    onBack: (() -> Unit)?,
) {
    val title = kindTitle[kind] ?: "健康"
    // An empty scope reads as "no authorisation yet". Otherwise the granted domains are joined
    // into one line.
    val scopeLine = if (scope.isEmpty()) "尚未获得健康资料授权" else "当前授权：${scope.joinToString("、")}"
    FsScaffold(title) {
        FsPermissionDeniedBlock(
            title = "${subject.name} · 健康资料不可查看",
            description = "当前查看 · $scopeLine。本页不在授权范围内，不展示 " +
                "${subject.name} 的健康资料；请到「家庭与授权」由本人扩大授权。",
            actionLabel = "去家庭授权",
            onAction = onGrant,
        )
        // The back button appears only when the caller supplies onBack.
        if (onBack != null) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                FsButtonGhost(text = "返回我的", onClick = onBack)
            }
        }
        // 拦截说明条
        Column(
            modifier = Modifier.padding(top = 8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            GoldHintBar(text = "提示：交易进度等已获授权类目不受影响，可在「服务 / 单品商城」页正常查看。")
        }
    }
}

/**
 * 以访客视角透明接入的页面入口。
 *
 * 行为分档：
 * <ul>
 *   <li>拦截（授权失效/整体预览关闭/范围外）-> 整页替换为 [DeniedScreen]；</li>
 *   <li>家属 + 交易页 -> 顶部提示“交易范围”；</li>
 *   <li>家属 + 健康/医疗页且已授权 -> 顶部提示“当前查看/授权范围”；</li>
 *   <li>本人/护理者 -> 透传。</li>
 * </ul>
 * 含门禁审计：拦截 -> `access_denied` / 放行 -> `access_allowed`。
 */
@Composable
fun SubjectGuarded(
    kind: PageKind?,
    consentCaptureCodes: List<String> = emptyList(),
    onGoFamily: () -> Unit = {},
    onToMe: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // The consent capture codes serve as the page's declared domains (allowScope) in the
    // partial-scope check.
    val verdict = rememberSubjectGuard(kind, consentCaptureCodes)
    // An empty kindName occurs only for a null kind, and the audit log below never runs for a null
    // kind.
    val kindName = kind?.let { kindTitle[it] } ?: ""
    // 审计：家属视角访问健康/医疗类页面才记；拦截态留痕，不泄露数值。
    LaunchedEffect(verdict.subject.id, kind, verdict.family, verdict.healthAllowed, verdict.blocked) {
        // The effect keys make an entry get written when the subject, kind, relation, access or
        // blocked state changes, not on every recomposition. Only family views of Health or
        // Clinical pages are logged.
        if (verdict.family && kind != null && kind != PageKind.Transaction) {
            AccessLogStore.log(
                actor = "家属视角",
                subjectId = verdict.subject.id,
                subjectName = verdict.subject.name,
                purpose = if (!verdict.blocked && verdict.healthAllowed) "${kindName}资料查看（授权范围）" else "${kindName}资料查看被阻断",
                relation = "家庭共享 · 按逐项授权",
                validity = if (!verdict.blocked && verdict.healthAllowed) "授权有效" else "阻断（授权失效或范围外）",
                kind = if (!verdict.blocked && verdict.healthAllowed) "access_allowed" else "access_denied",
            )
        }
    }
    // Returning early means content is never composed while blocked. Checking kind != null lets it
    // pass to DeniedScreen as non-null.
    if (verdict.blocked && kind != null) {
        DeniedScreen(subject = verdict.subject, kind = kind, scope = verdict.scope, onGrant = onGoFamily, onBack = onToMe)
        return
    }
    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.Start,
    ) {
        // Hint bars are for family viewers only. Self and caregiver views get the content with
        // nothing added.
        if (verdict.family) {
            when (kind) {
                PageKind.Transaction -> GoldHintBar(text = "当前查看 · 交易范围：本页仅展示交易与服务进度，健康资料按授权另行开放。")
                PageKind.Health, PageKind.Clinical -> {
                    // Shows the granted domains so the viewer knows which data may appear.
                    if (verdict.healthAllowed) GoldHintBar(text = "当前查看 · 授权范围：${verdict.scope.joinToString("、")}；范围外数据不展示。")
                }
                null -> {}
            }
        }
        // The content sits below any hint bar inside the same column.
        content()
    }
}
