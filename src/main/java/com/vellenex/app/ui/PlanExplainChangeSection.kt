/*
 * Renders plan changes as at most one section card, choosing between two exclusive branches. When
 * itemized remote changes exist, it lists up to three, each with its before/after pairs,
 * timestamps, and either its acknowledgement time or a button that hands the change to onAck.
 * Otherwise it lists every plan-change event, with the pairs taken from that event's payload. Both
 * branches parse a JSON array the same way and cut timestamps to 16 characters. Nothing renders
 * when both lists are empty.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.ClinicalApi

/**
 * Plan changes: the itemized doctor-signed changes when available, otherwise
 * the plan-change events themselves.
 */
@Composable
internal fun PlanChangeSection(
  remoteChanges: List<ClinicalApi.RemotePlanChange>,
  planChanges: List<ClinicalApi.RemoteEvent>,
  onAck: (ClinicalApi.RemotePlanChange) -> Unit,
) {
  // Itemized changes take priority: a non-empty list here suppresses the event fallback below.
  if (remoteChanges.isNotEmpty()) {
    // The badge counts all remote changes, even though only three are listed, so five changes show
    // a count of 5 with three entries.
    FsSectionCard(
      title = "\u65b9\u6848\u53d8\u66f4",
      badge = {
        FsChip(
          text = "${remoteChanges.size} \u6761",
          tone = FsTone.Gold,
          compact = true,
        )
      },
    ) {
      // Doctor-signed changes, read-only for the patient; the only action
      // offered is acknowledging having read one (at most 3 shown).
      remoteChanges.take(3).forEach { pc ->
        Text(
          "第 ${pc.fromVersion} → ${pc.toVersion} 版 · ${pc.signedBy}",
          style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
          color = FsTheme.colors.ink,
        )
        // A null or empty changes array skips the pair list for this change.
        val ca = pc.changes
        if (ca != null && ca.length() > 0) {
          // Caps output at ten entries, so with 14 entries k runs from 0 to 9.
          for (k in 0 until minOf(ca.length(), 10)) {
            // Entries that are not JSON objects are skipped, but they still use up one of the ten
            // indices.
            val o = ca.optJSONObject(k) ?: continue
            // A missing key gives an empty string, which ifBlank turns into null and the elvis
            // replaces with a dash, so a missing or whitespace-only value shows as a dash.
            val b = o.optString("before").ifBlank { null } ?: "—"
            val a = o.optString("after").ifBlank { null } ?: "—"
            // A blank reason stays null, so no reason line is drawn.
            val reason = o.optString("reason").ifBlank { null }
            Text(
              "· $b → $a",
              style = FsTheme.type.captionXs,
              color = FsTheme.colors.inkA(0.8f),
              modifier = Modifier.padding(top = 2.dp),
            )
            if (reason != null) {
              Text(
                "  原因：$reason",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
              )
            }
          }
        }
        Text(
          buildString {
            // Keeps the first 16 characters, which for an ISO-8601 value is the date plus hours
            // and minutes, and swaps the T for a space; a shorter string is kept whole.
            append(pc.createdAt.take(16).replace("T", " "))
            pc.effectiveAt?.let { append(" · 生效 ${it.take(16).replace("T", " ")}") }
          },
          style = FsTheme.type.captionXs,
          color = FsTheme.colors.inkA(0.45f),
          modifier = Modifier.padding(top = 4.dp),
        )
        // The button shows only while ackAt is null, and it stays until the caller supplies a
        // change whose ackAt is set.
        if (pc.ackAt != null) {
          Text(
            "已确认阅读 ${pc.ackAt.take(16).replace("T", " ")}",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.brand,
            modifier = Modifier.padding(top = 2.dp, bottom = 6.dp),
          )
        } else {
          // Acknowledges having read the change only; it does not accept or
          // adjust the plan.
          FsButtonGhost(
            text = "确认已读",
            onClick = { onAck(pc) },
            modifier = Modifier.padding(top = 4.dp, bottom = 6.dp),
          )
        }
      }
      // This note appears once, below all listed changes.
      Text(
        "确认只表示已阅读，不代表同意或自行调整方案；如需调整请通过复诊或照护消息联系医师。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
      )
    }
  }

  // Fallback when no itemized changes are available: show the plan-change
  // events with their wording and any before/after pairs in their payload.
  if (planChanges.isNotEmpty() && remoteChanges.isEmpty()) {
    // Unlike the itemized branch, every event is listed here, so the badge count matches the
    // number of rows.
    FsSectionCard(
      title = "\u65b9\u6848\u53d8\u66f4",
      badge = {
        FsChip(
          text = "${planChanges.size} \u6761",
          tone = FsTone.Gold,
          compact = true,
        )
      },
    ) {
      planChanges.forEach { ev ->
        Text(
          ev.title,
          style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
          color = FsTheme.colors.ink,
        )
        Text(
          ev.body,
          style = FsTheme.type.captionXs,
          color = FsTheme.colors.inkA(0.65f),
        )
        // Before/after pairs from the event payload, at most 10.
        val changes: org.json.JSONArray? = ev.payload?.optJSONArray("changes")
        if (changes != null && changes.length() > 0) {
          // Applies the same ten-index cap, skipping of non-object entries and dash rules as the
          // itemized branch.
          for (k in 0 until minOf(changes.length(), 10)) {
            val o = changes.optJSONObject(k) ?: continue
            val b = o.optString("before").ifBlank { null } ?: "\u2014"
            val a = o.optString("after").ifBlank { null } ?: "\u2014"
            val reason = o.optString("reason").ifBlank { null }
            Text(
              "\u00B7 $b \u2192 $a",
              style = FsTheme.type.captionXs,
              color = FsTheme.colors.inkA(0.8f),
              modifier = Modifier.padding(top = 2.dp),
            )
            if (reason != null) {
              Text(
                "  \u539F\u56E0\uFF1A$reason",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
              )
            }
          }
        }
        // A missing payload or a missing effective_at key both yield an empty string, so the blank
        // check below drops the effective-time suffix.
        val payloadEffectiveAt = ev.payload?.optString("effective_at").orEmpty()
        Text(
          buildString {
            append(ev.createdAt.take(16).replace("T", " "))
            if (payloadEffectiveAt.isNotBlank()) {
              append(" \u00B7 \u751F\u6548 ${payloadEffectiveAt.take(16).replace("T", " ")}")
            }
          },
          style = FsTheme.type.captionXs,
          color = FsTheme.colors.inkA(0.45f),
          modifier = Modifier.padding(bottom = 4.dp),
        )
      }
      // This note appears once, after all events.
      Text(
        "变更来自医师签后的系统事件；当前未取到分项变更记录，仅展示事件说明，不自行推断。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
      )
    }
  }
}
