/*
 * Renders an editable narration-script section: one text field per entry in THEORY_STOPS, matched
 * by position to theoryTalks, plus pill buttons to copy, export or reset. The caller owns the
 * text. The list flows down, and each edit flows up through onTalkChange(index, text), so the
 * caller must feed updated text back or a field won't change. Copy and export both use the same
 * plain text from theoryScriptText. theoryTalks needs at least THEORY_STOPS.size entries, because
 * every stop position indexes into it.
 */
package com.vellenex.app.ui.demo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.LocalFsToast

/**
 * Controlled field with no local copy of the text: it shows s and reports every keystroke through
 * onValueChange, so the displayed value only changes when the parent passes a new s.
 */
@Composable
private fun ScriptField(s: String, onValueChange: (String) -> Unit) {
    val textStyle = FsTheme.type.bodySm.copy(color = FsTheme.colors.ink)
    BasicTextField(
        value = s,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp),
        textStyle = textStyle,
        decorationBox = { inner ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 64.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(FsTheme.colors.card)
                    .border(1.dp, FsTheme.colors.inkA(0.10f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                // isBlank is true for whitespace-only text such as "  ", so the hint still shows
                // then. It is drawn in the same Box before inner(), which must always be called or
                // no editable text appears.
                if (s.isBlank()) {
                    Text(
                        "清空即回退默认讲解词",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.bodySm,
                    )
                }
                inner()
            }
        },
    )
}

@Composable
fun InvestorDemoScriptSection(
    theoryTalks: List<String>,
    onTalkChange: (Int, String) -> Unit,
    onReset: () -> Unit,
    onExport: (String) -> Unit,
) {
    val context = LocalContext.current
    val showToast = LocalFsToast.current

    FsGroupLabel("口播稿", "改完即存")
    FsSectionCard(
        title = "理论讲解 · 5 段（可编辑）",
    ) {
        Text(
            "修改即时保存在本机，仅影响演示讲解词；不改页面内容、数据说明与底栏角标。清空某段即回退默认。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        THEORY_STOPS.forEachIndexed { i, stop ->
            Text(
                "${stop.index}. ${stop.title}",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            )
            // Passing i back lets the caller replace exactly that slot. A theoryTalks shorter than
            // THEORY_STOPS throws IndexOutOfBoundsException here.
            ScriptField(theoryTalks[i]) { onTalkChange(i, it) }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(FsTheme.colors.brandSoft)
                    .clickable {
                        // The clipboard service is looked up on each tap from the composition's
                        // context. The cast assumes the system returns a ClipboardManager.
                        val cb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cb.setPrimaryClip(
                            ClipData.newPlainText("明禾轩讲解稿", theoryScriptText(theoryTalks)),
                        )
                        // The count shown comes from THEORY_STOPS.size, not from theoryTalks, and
                        // matches how many sections theoryScriptText writes.
                        showToast("已复制 ${THEORY_STOPS.size} 段讲解词")
                    }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                Text("复制全部", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
            }
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(FsTheme.colors.brandSoft)
                    .clickable { onExport(theoryScriptText(theoryTalks)) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                Text("导出 .txt", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
            }
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(FsTheme.colors.cardAlt)
                    .clickable { onReset() }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                Text("恢复默认讲解词", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
            }
        }
    }
}

/**
 * Layout is two header lines, then, for each stop, a blank line, "index. title" and that stop's
 * talk. With 5 stops and one-line talks that gives 2 + 5×3 = 17 lines. A blank talk is written as
 * an empty line, and talks containing newlines add more lines.
 */
private fun theoryScriptText(list: List<String>): String = buildString {
    appendLine("明禾轩 · 理论四象讲解稿")
    appendLine("共 ${THEORY_STOPS.size} 站")
    THEORY_STOPS.forEachIndexed { i, stop ->
        appendLine()
        appendLine("${stop.index}. ${stop.title}")
        appendLine(list[i])
    }
}
