/*
 * Renders the access-log section as a card. It shows a fixed row of checklist chips, then either
 * an empty-state message or one bordered card per AccessLogEntry, then a footer note. For each
 * entry, its kind picks a chip label and tone, substring matches on its validity text pick the
 * icon tint, and fmtTime formats its timestamp. Nothing is remembered between recompositions, so
 * the output depends only on the logs list passed in.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.privacy.AccessLogEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * These are static labels shown as neutral chips on every render, whether or not any entries
 * exist.
 */
internal val ACCESS_CHECKS = listOf(
    "谁请求", "哪个服务对象", "处理目的 / 资料范围", "处理关系", "授权/依据有效性", "最小化输出", "留访问记录",
)

/**
 * A zero or negative timestamp renders as a dash instead of the 1970 epoch date. Other values are
 * formatted in the device's default time zone, for example as "03-07 14:05" with no year. A new
 * formatter is built on each call, so no formatter instance is shared.
 */
private fun fmtTime(millis: Long): String = if (millis <= 0L) "—"
else SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(millis))

/** Localized label for an access-log entry kind; null for unknown kinds. */
private fun accessLogKindLabel(kind: String): String? = when (kind) {
    "login_success" -> "登录成功"
    "login_failure" -> "登录失败"
    "subject_switch" -> "主体切换"
    "access_allowed" -> "代理访问"
    "access_denied" -> "越权阻断"
    "export_request" -> "数据导出"
    else -> null
}

/** 「访问记录」Section 的视图壳。纯展示。 */
@Composable
fun A21AccessLogSection(logs: List<AccessLogEntry>) {
    FsSectionCard("访问记录", { Text("代理查看核验记录") }) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(bottom = FsTheme.space.md),
        ) {
            // The chips wrap onto further lines when the card is too narrow for all seven.
            ACCESS_CHECKS.forEach { FsStatusChip(it, FsTone.Neutral) }
        }

        // With an empty list, only the centred placeholder text appears between the checklist and
        // the footer.
        if (logs.isEmpty()) {
            Text(
                text = "尚无访问记录。登录成功/失败、家属授权范围内的资料查看、被阻断访问、健康主体切换与数据导出，都会在此记录。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = FsTheme.space.lg),
            )
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                // Entries appear exactly in the order given, because nothing here sorts, filters
                // or limits them.
                logs.forEach { r ->
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(FsTheme.shape.card))
                            .background(FsTheme.colors.card)
                            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                            .padding(FsTheme.space.md),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // The entry counts as authorised if its validity text contains any of
                            // three phrases anywhere in it, not only as an exact match.
                            val authorised = r.validity.contains("授权有效") || r.validity.contains("已重新核验") || r.validity.contains("已获")
                            // Blocked wins over authorised in the tint choice below. If text
                            // matches both, the icon is tinted risk. If it matches neither, the
                            // icon is tinted gold.
                            val blocked = r.validity.contains("阻断") || r.validity.contains("失效")
                            // Kinds without a label get no chip at all. Of the labelled kinds,
                            // subject_switch and access_allowed fall to the Neutral tone.
                            accessLogKindLabel(r.kind)?.let { label ->
                                FsStatusChip(label, tone = when (r.kind) {
                                    "export_request" -> FsTone.Gold
                                    "login_success" -> FsTone.Jade
                                    "login_failure", "access_denied" -> FsTone.Risk
                                    else -> FsTone.Neutral
                                })
                            }
                            // The icon has no content description, so its meaning is carried only
                            // by its tint.
                            Icon(
                                Icons.Default.CheckCircle, null,
                                modifier = Modifier.size(12.dp),
                                tint = when { blocked -> FsTheme.colors.risk; authorised -> FsTheme.colors.brand; else -> FsTheme.colors.gold },
                            )
                            Text(r.actor, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.80f), fontWeight = FontWeight.Medium)
                            Text(fmtTime(r.atMillis), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                            // The tone uses exact equality, unlike the substring checks above. A
                            // validity of "已重新核验" therefore tints the icon brand but still shows a
                            // Gold chip.
                            FsStatusChip(
                                label = r.validity,
                                tone = if (r.validity == "授权有效") FsTone.Jade else FsTone.Gold,
                            )
                        }
                        // The subject name and purpose share one line, separated by a middle dot.
                        Text(
                            "服务对象：" + r.subjectName + " · " + r.purpose,
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.65f),
                        )
                        Text(
                            "处理关系：" + r.relation,
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.45f),
                        )
                    }
                }
            }
        }
        Row(Modifier.padding(top = FsTheme.space.md), verticalAlignment = Alignment.Top) {
            // The top padding of one dp, together with Alignment.Top, nudges the icon down to sit
            // level with the first line of the caption.
            Icon(Icons.Default.Person, null, modifier = Modifier.size(12.dp).padding(top = 1.dp), tint = FsTheme.colors.inkA(0.45f))
            Spacer(Modifier.width(8.dp))
            Text(
                "委托处理、向独立处理者提供、共同处理分别签订对应关系协议；访问按最小化输出并记录。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
    }
}
