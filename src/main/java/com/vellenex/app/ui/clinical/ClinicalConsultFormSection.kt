/*
 * Renders two steps of a follow-up consultation form: a verification step and a records step. The
 * verification step blocks progress until an optional identity check and two consent boxes are
 * done. The records step collects free-text history and lists the current subject's available
 * evidence and picked documents. It allows submission once a chief complaint is entered. Form
 * values arrive as parameters and every edit leaves through a callback, while the evidence list is
 * read straight from the JourneyStore and SubjectSession flows. The quick-tag chips edit the same
 * text the user types, so which chips are selected is worked out from that text each time rather
 * than stored.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsFieldLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus

/**
 * Chip options for the chief-complaint field. A chip shows as picked only when one separated entry
 * in the field text equals the option exactly, so free text such as "入睡困难 3 月余" does not light up
 * the "入睡困难" chip.
 */
private val CONSULT_SYMPTOMS =
    listOf("入睡困难", "夜间易醒", "早醒", "白天困倦", "头晕", "心悸", "胃胀", "关节痛", "乏力", "其他")
private val CONSULT_HISTORY =
    listOf("高血压", "糖尿病", "高血脂", "甲状腺疾病", "焦虑或抑郁", "无明确诊断")
private val CONSULT_MEDICATIONS =
    listOf("未用药", "降压药", "降糖药", "助眠药", "中药", "保健品")

/**
 * Stateless verification step: the caller owns agreed, acknowledged and identityDone and must
 * write back the values sent through onAgreed, onAck and onIdentityDone, or the boxes and button
 * will not change. With the defaults (no identity info, identityDone true), only the two consent
 * boxes gate onNext.
 */
@Composable
internal fun StepVerify(subjectName: String, subjectDetail: String, subjectRelation: String,
    agreed: Boolean, acknowledged: Boolean, onAgreed: (Boolean) -> Unit, onAck: (Boolean) -> Unit, onNext: () -> Unit,
    identityInfo: String = "", identityDone: Boolean = true, onIdentityDone: (Boolean) -> Unit = {}) {
  // The identity section is shown only when identityInfo has non-whitespace text; its completion
  // still feeds the button's enabled check below.
  if (identityInfo.isNotBlank()) {
    ClinicalConsultIdentitySection(identityInfo, identityDone, onIdentityDone)
    Spacer(Modifier.height(FsTheme.space.md))
  }
  FsSectionCard("实名与就诊授权确认") {
    Box(
      modifier =
        Modifier.fillMaxWidth()
          .clip(RoundedCornerShape(FsTheme.shape.card))
          .background(FsTheme.colors.cardAlt)
          .padding(FsTheme.space.md),
      contentAlignment = Alignment.TopStart) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
          Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Person, contentDescription = null, modifier = Modifier.size(16.dp),
                tint = FsTheme.colors.brand)
            Spacer(Modifier.width(8.dp))
            Text("患者身份", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
          }
          Text("$subjectName · $subjectDetail（已实名认证，证件号已隐藏敏感信息）",
              modifier = Modifier.padding(top = 4.dp),
              color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
          // The relation is compared with one exact literal: that value gets the self wording, and
          // any other value is shown as given, along with the subject name.
          Text(
              if (subjectRelation == "本人") "本次就诊对象：本人；如为家人就诊，须切换至对应家庭成员档案。"
              else "本次就诊对象：$subjectRelation（$subjectName）；须已获得该家属的就诊授权。",
              color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
      }
    CheckRow(
        agreed, onAgreed,
        "本人确认提交真实资料，并授权接诊机构及医师查阅本次提交的既往病历与当前资料；资料检索遵循患者授权与机构角色，平台不在授权范围外使用。")
    CheckRow(acknowledged, onAck, "已知悉：互联网诊疗仅适用于复诊场景；首诊、病情变化或不适宜线上诊疗的，将转实体机构就诊路线。")
    // All three conditions must hold to enable the button, and the hint below shows exactly when
    // it is disabled.
    FsButtonPrimary(
        "下一步：提交病历资料",
        onNext,
        modifier = Modifier.fillMaxWidth(),
        enabled = agreed && acknowledged && identityDone)
    if (!(agreed && acknowledged && identityDone)) {
      // The first unmet condition picks the hint, in the order identity, then authorization, then
      // acknowledgement. For example, with identityDone true, agreed false and acknowledged false,
      // only the authorization hint appears.
      val hint = when {
        !identityDone -> "请先完成实名核身"
        !agreed -> "请先勾选就诊授权"
        else -> "请先勾选「互联网复诊仅适用复诊场景」"
      }
      Text(hint, modifier = Modifier.fillMaxWidth(), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
  }
}

/**
 * A checkbox row with no state of its own: a tap reports the inverse of the current value, and the
 * drawn box reflects only the checked value passed in on the next recomposition.
 */
@Composable
private fun CheckRow(checked: Boolean, onCheckedChange: (Boolean) -> Unit, text: String) {
  // clickable comes before padding, so the vertical padding is inside the tappable area and a tap
  // anywhere across the full-width row toggles it.
  Row(
    modifier = Modifier.fillMaxWidth().clickable{onCheckedChange(checked.not())}.padding(top = 4.dp, bottom = 4.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top,
  ) {
    Box(
      modifier =
        Modifier.padding(top = 2.dp)
          .size(18.dp)
          .clip(RoundedCornerShape(4.dp))
          .background(if (checked) FsTheme.colors.brand else FsTheme.colors.card)
          .border(1.dp, if (checked) FsTheme.colors.brand else FsTheme.colors.inkA(0.2f), RoundedCornerShape(4.dp)),
      contentAlignment = Alignment.Center) {
        if (checked) {
          Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp),
              tint = FsTheme.colors.onBrandText)
        }
      }
    Spacer(Modifier.width(8.dp))
    Text(text, modifier = Modifier.weight(1f), color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
  }
}

/**
 * Records step. The six text values are hoisted in the same way as in StepVerify. Submission needs
 * only a non-blank chief complaint and no submit already in flight; every other field is optional.
 */
@Composable
internal fun StepSubmitRecords(
  extraDocs: List<PickedDoc>,
  submitting: Boolean = false,
  chiefComplaint: String, presentIllness: String, pastHistory: String, medication: String, questions: String, symptomDiary: String,
  onChiefComplaint: (String) -> Unit, onPresentIllness: (String) -> Unit, onPastHistory: (String) -> Unit,
  onMedication: (String) -> Unit, onQuestions: (String) -> Unit, onSymptomDiary: (String) -> Unit,
  onPick: () -> Unit, onSubmit: () -> Unit) {
  FsSectionCard("提交病历与当前资料") {
    Text("本次复诊信息（医生端直接可见）", color = FsTheme.colors.inkA(0.8f),
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
    FsFieldLabel("主诉（必填）")
    ConsultQuickTags("点选常见症状，自动填入主诉（可再修改）", CONSULT_SYMPTOMS, chiefComplaint, onChiefComplaint)
    FsField(chiefComplaint, onChiefComplaint, "例如：入睡困难 3 月余，近 1 周加重",
        singleLine = false, lines = 2)
    FsFieldLabel("现病史")
    FsField(presentIllness, onPresentIllness, "起病时间、症状变化、已做处理（选填）",
        singleLine = false, lines = 3)
    FsFieldLabel("既往史")
    ConsultQuickTags("常见既往史（点选填入）", CONSULT_HISTORY, pastHistory, onPastHistory)
    FsField(pastHistory, onPastHistory, "明确诊断、手术、过敏史（选填）",
        singleLine = false, lines = 2)
    FsFieldLabel("正在用药")
    ConsultQuickTags("用药类别（点选填入，剂量仍建议手写）", CONSULT_MEDICATIONS, medication, onMedication)
    FsField(medication, onMedication, "药名 / 剂量 / 频次（选填）",
        singleLine = false, lines = 2)
    FsFieldLabel("最想问医生的 3 个问题（每行一个，选填）")
    FsField(questions, onQuestions, "例如：\n夜里醒来后还要不要继续睡？\n中药需要吃多久？\n能不能同时做针灸？",
        singleLine = false, lines = 3)
    Text("医生端诊前简报会直接看到这三个问题；只写问题，不写诊断要求。",
        modifier = Modifier.padding(top = 2.dp),
        color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    FsFieldLabel("症状日记（选填）")
    FsField(
        symptomDiary, onSymptomDiary,
        "例如：近 7 天入睡困难 5 晚，夜醒 2–3 次，白天困倦影响工作；午后加重。",
        singleLine = false, lines = 3)
    Text("写清频次、时间和影响即可；不要填写自行判断的诊断结论。",
        modifier = Modifier.padding(top = 2.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)

    // Collecting both flows here makes the lists below recompose when the store's evidence changes
    // or when the active subject switches.
    val state by JourneyStore.state.collectAsState()
    val currentId by SubjectSession.currentId.collectAsState()
    // Only evidence that belongs to the currently selected subject and has the Available status is
    // shown. Everything else is left out of both lists below.
    val available =
        state.evidence.filter {
          it.subjectId == currentId && it.status == EvidenceStatus.Available
        }
    // Reports are a subset of available, so a report can appear both in this section and among the
    // first six entries of the general list.
    val reports = available.filter { it.source == EvidenceSource.Report }
    Text("既往明确诊断病历（复诊依据）", color = FsTheme.colors.inkA(0.8f),
        modifier = Modifier.padding(top = 4.dp),
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
    if (reports.isEmpty()) {
      Text(
          "尚未上传既往病历或检查报告：可在下方从手机选择资料上传，或由医师接诊时补充询问。",
          color = FsTheme.colors.inkA(0.45f),
          style = FsTheme.type.captionXs)
    } else {
      reports.forEach { e ->
        Row(
          modifier =
            Modifier.fillMaxWidth()
              .clip(RoundedCornerShape(FsTheme.shape.card))
              .border(1.dp, FsTheme.colors.inkA(0.1f), RoundedCornerShape(FsTheme.shape.card))
              .padding(horizontal = 12.dp, vertical = 10.dp),
          verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Info, contentDescription = null, modifier = Modifier.size(16.dp),
                tint = FsTheme.colors.brand)
            Spacer(Modifier.width(8.dp))
            // A missing value falls back straight to the fixed "recorded" label here, while the
            // general list below tries the note first.
            Text("${e.label}：${e.value ?: "已记录"}",
                modifier = Modifier.weight(1f),
                color = FsTheme.colors.inkA(0.8f),
                style = FsTheme.type.captionXs)
            Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp),
                tint = FsTheme.colors.brand)
          }
      }
    }

    Text("当前资料清单", color = FsTheme.colors.inkA(0.8f),
        modifier = Modifier.padding(top = 4.dp),
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
    if (available.isEmpty()) {
      Text(
          "尚无已记录的四类资料：医师本次将只看到你填写的文字内容。",
          color = FsTheme.colors.inkA(0.45f),
          style = FsTheme.type.captionXs)
    } else {
      // At most six items are listed, in store order, and no count of the hidden ones is given.
      // The empty-state message appears only when nothing at all is available.
      available.take(6).forEach { e ->
        val src = when (e.source) {
          EvidenceSource.SelfReported -> "自报"
          EvidenceSource.Device -> "设备 · 按设备推算"
          EvidenceSource.Report -> "报告"
          EvidenceSource.Professional -> "专业记录"
        }
        Row(
          modifier =
            Modifier.fillMaxWidth()
              .clip(RoundedCornerShape(FsTheme.shape.card))
              .border(1.dp, FsTheme.colors.inkA(0.1f), RoundedCornerShape(FsTheme.shape.card))
              .padding(horizontal = 12.dp, vertical = 10.dp),
          verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp),
                tint = FsTheme.colors.brand)
            Spacer(Modifier.width(8.dp))
            // Fallback order is value, then note, then the fixed label.
            val value = e.value ?: e.note ?: "已记录"
            Text("${e.label}：$value（$src）", modifier = Modifier.weight(1f),
                color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
          }
      }
    }

    // Picked documents are only shown here with their name and a size from formatSize. The label
    // says they upload after submission, and this composable starts no upload itself.
    extraDocs.forEach { doc ->
      Row(
        modifier =
          Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandSoft.copy(alpha = 0.35f))
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand)
        Spacer(Modifier.width(8.dp))
        Text("已选择：${doc.name}（${formatSize(doc.bytes.size)}，提交后上传）",
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.inkA(0.8f),
            style = FsTheme.type.captionXs)
      }
    }
    // The ghost button's label changes once at least one document has been picked, and both labels
    // call onPick.
    FsButtonGhost(
        label = if (extraDocs.isEmpty()) "从手机选择资料上传" else "继续选择资料",
        onClick = onPick,
        modifier = Modifier.fillMaxWidth())
    Text(
        "设备数据仅为资料来源之一，不单独构成诊断依据；提交后由医师本人判断复诊适宜性。",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
    // The button is disabled while submitting, which keeps onSubmit from being fired again. The
    // label also changes to the in-progress text during that time.
    FsButtonPrimary(
        text = if (submitting) "提交中…" else "提交复诊申请并进入适宜性判断",
        onClick = onSubmit,
        modifier = Modifier.fillMaxWidth(),
        enabled = !submitting && chiefComplaint.isNotBlank())
    // This hint depends only on the chief complaint, so it stays hidden while a submit is in
    // flight.
    if (chiefComplaint.isBlank()) {
      Text("请先填写主诉：医生端会根据主诉、现病史与既往史判断复诊适宜性。",
          color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
  }
}

/**
 * Shows a row of toggle chips bound to a free-text field. Selection state comes from the field
 * text rather than from separate state, so manual edits and chip taps always agree.
 */
@Composable
private fun ConsultQuickTags(
  hint: String, options: List<String>, value: String, onValueChange: (String) -> Unit,
) {
  Text(hint, modifier = Modifier.padding(top = 4.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
  FlowRow(
    modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
    horizontalArrangement = Arrangement.spacedBy(4.dp),
    verticalArrangement = Arrangement.spacedBy(4.dp),
  ) {
    options.forEach { opt ->
      val picked = value.split("、", "；").any { it.trim() == opt }
      // A tap rebuilds the text from its non-blank entries and joins them with "、" only, so other
      // separators are rewritten. For example, "头晕；乏力" plus a tap on 心悸 becomes "头晕、乏力、心悸", and a
      // later tap on 头晕 gives "乏力、心悸". Removal drops every entry equal to the option, duplicates
      // included, and an empty field plus a tap holds just that option.
      FsChip(
        label = opt,
        tone = if (picked) FsTone.Jade else FsTone.Neutral,
        onClick = {
          // Toggle the tag within the "、"-joined field text
          val parts = value.split("、", "；").map { it.trim() }.filter { it.isNotBlank() }
          val next = if (picked) parts.filterNot { it == opt } else parts + opt
          onValueChange(next.joinToString("、"))
        },
        selected = true,
      )
    }
  }
}
