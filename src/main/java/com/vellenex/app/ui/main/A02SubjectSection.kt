/*
 * Subject step of the A-02 flow. It lists every profile as an option card, marks the one whose id
 * equals subjectId with a dot, and reports taps through onChangeSubject, so the caller owns the
 * selection. Notices appear above the list in minimised mode, and below it for a family subject or
 * when purposeMode is "agent". The confirm button names currentName, and back and confirm are
 * passed straight through. A02Notice draws every notice as a gold-tinted card.
 */
package com.vellenex.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectProfile
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsFieldLabel

/** A-02 选择健康主体：本人 / 家属；家属资料按其本人授权展示。 */
@Composable
fun A02SubjectSection(
    subjectFlag: Boolean,
    purposeMode: String,
    profiles: List<SubjectProfile>,
    subjectId: String,
    currentName: String,
    isFamily: Boolean,
    onChangeSubject: (String) -> Unit,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Emits sibling nodes like the other A-02 sections; the caller's column spaces them.
    if (subjectFlag) {
        A02Notice("最小化模式：不展示健康资料，可在隐私中心逐项开启。")
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FsFieldLabel("以谁的健康资料进入")
        profiles.forEach { p ->
            val sel = p.id == subjectId
            // A tap only calls onChangeSubject; the dot moves once the caller passes the new
            // subjectId back in.
            FsOptionCard(selected = sel, onClick = { onChangeSubject(p.id) }) {
                // The weight gives the text column the remaining width, which pushes the selection
                // dot to the end of the card.
                Column(modifier = Modifier.weight(1f)) {
                    Text("${p.name} · ${p.relationLabel}", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.ink)
                    Text("${p.detailLabel} · ${p.note}", modifier = Modifier.padding(top = 2.dp),
                        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                }
                // With an empty profiles list no card is marked, yet the confirm button still
                // shows currentName.
                if (sel) Box(Modifier.size(10.dp).clip(CircleShape).background(FsTheme.colors.brand))
            }
        }
    }
    if (isFamily) {
        A02Notice("家庭关系本身不授予资料访问：家属的健康资料须其本人授权，未授权项不展示。")
    }
    if (purposeMode == "agent") {
        A02Notice("代理身份默认仅可见交易范围；健康相关的决定须回到对象本人确认。")
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
        FsButtonGhost(text = "上一步", onClick = onBack, modifier = Modifier.weight(1f))
        // The two buttons split the width one to two, giving confirm twice the room of back.
        FsButtonPrimary(text = "以「$currentName」进入", onClick = onConfirm, modifier = Modifier.weight(2f))
    }
}

/**
 * Shared notice style: padded text on a soft gold background, clipped and bordered with the same
 * card-radius shape so the border follows the rounded corners.
 */
@Composable
private fun A02Notice(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
            .padding(16.dp),
    ) {
        Text(text, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
    }
}
