/*
 * Herbal tea ordering screen. The user's choices live in one state value from
 * HerbalTeaEngine.defaultState, possibly seeded with a SKU id handed over through HerbalTeaIntent,
 * plus a separate fulfilment mode. The recommendation list, resolved SKU, safety issues and price
 * are all recomputed from those values by the engine. A "block" issue or a city without the
 * herbal_tea capability disables submitting. Submitting stores the job locally through
 * TeaJobStore, shows a toast, then pushes the job to the server in a coroutine; the job list is
 * synced once on entry and collected from TeaJobStore.items.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.city.OpenCityStore
import com.vellenex.app.data.herbs.HerbalTeaCatalog
import com.vellenex.app.data.herbs.HerbalTeaEngine
import com.vellenex.app.data.herbs.TeaFulfill
import com.vellenex.app.data.herbs.TeaJobStore
import kotlinx.coroutines.launch

/**
 * 凉茶定制（app/herbal-tea）：选证型与症状 → 推荐配方 → 代煎 / 颗粒 → 安全筛查 → 提交工单待审方。
 * 当前城市未开通凉茶定制时只可体验参数与配方匹配，不可提交。
 */
@Composable
fun HerbalTeaScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
  val context = LocalContext.current
  val toast = LocalFsToast.current
  val api = LocalLocator.current.api
  val scope = rememberCoroutineScope()
  // The store is initialised with the context before its current city is collected.
  OpenCityStore.init(context)
  val city by OpenCityStore.current.collectAsState()
  // Ordering needs the current city's capabilities to contain "herbal_tea"; without it every
  // choice still works but the submit button stays disabled.
  val orderable = city.capabilities.contains("herbal_tea")
  // 商城卡片带入的配方 id 只用一次。
  var state by remember {
    val base = HerbalTeaEngine.defaultState()
    // consume clears the handed-over id, so it seeds only this first state; when it returns null
    // the default state is used unchanged.
    mutableStateOf(HerbalTeaIntent.consume()?.let { base.copy(skuId = it) } ?: base)
  }
  var fulfill by remember { mutableStateOf(TeaFulfill.Decoction) }
  // Keyed on Unit, so the sync runs once per entry into composition, using the subject id current
  // at that moment.
  LaunchedEffect(Unit) { TeaJobStore.sync(context, api, SubjectSession.currentId.value) }
  val jobs by TeaJobStore.items.collectAsState()
  // Keyed on state so the engine re-runs only when the choices change, not on every recomposition.
  val recommended = remember(state) { HerbalTeaEngine.recommend(state) }
  val sku = remember(state) { HerbalTeaEngine.resolveSku(state) }
  // Keyed on fulfil as well, since the screening takes the fulfilment mode alongside the state and
  // SKU.
  val issues = remember(state, sku, fulfill) { HerbalTeaEngine.evaluateSafety(state, sku, fulfill) }
  val blocked = issues.any { it.level == "block" }
  val price = HerbalTeaEngine.priceFen(sku, fulfill, state)

  FsScaffold(title = "凉茶定制", onBack = onBack) {
    FsSectionCard(title = "证型", trailing = { FsStatusChip(if (orderable) "可定制" else "先体验", if (orderable) FsTone.Jade else FsTone.Gold) }) {
      FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Picking a pattern also clears skuId, dropping any formula picked explicitly before the
        // pattern changed.
        HerbalTeaCatalog.patterns.forEach { p ->
          FsChip(p.label, if (state.pattern == p.id) FsTone.Jade else FsTone.Neutral, { state = state.copy(pattern = p.id, skuId = "") }, selected = state.pattern == p.id)
        }
      }
    }
    FsSectionCard(title = "哪里不舒服") {
      FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        HerbalTeaCatalog.symptoms.forEach { s ->
          val on = s in state.symptoms
          FsChip(s, if (on) FsTone.Jade else FsTone.Neutral, {
            // Toggles the symptom in or out of the set and, like a pattern change, clears the
            // explicitly picked formula id.
            state = state.copy(symptoms = if (on) state.symptoms - s else state.symptoms + s, skuId = "")
          }, selected = on)
        }
      }
    }
    FsSectionCard(title = "推荐配方") {
      // The chosen mark compares each recommendation with the resolved sku's id, not with
      // state.skuId.
      recommended.forEach { r ->
        val picked = r.id == sku.id
        FsSectionCard(title = r.name, onClick = { state = state.copy(skuId = r.id) }, trailing = { if (picked) FsStatusChip("已选", FsTone.Jade) }) {
          Text(r.vernacular, color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
          Text(r.nature + " · " + r.herbsHint.joinToString("、"), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
      }
    }
    FsSectionCard(title = "履约方式") {
      Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        TeaFulfill.entries.forEach { f ->
          FsChip(f.label, if (fulfill == f) FsTone.Jade else FsTone.Neutral, { fulfill = f }, selected = fulfill == f)
        }
      }
      Text(fulfill.sub, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
      HerbalTeaEngine.compositionLines(sku, state).forEach {
        Text("· $it", color = FsTheme.colors.inkA(0.6f), style = FsTheme.type.captionXs)
      }
    }
    if (issues.isNotEmpty()) {
      FsSectionCard(title = "安全筛查") {
        issues.forEach { i ->
          Text(i.message, color = if (i.level == "block") FsTheme.colors.goldDeep else FsTheme.colors.inkA(0.6f), style = FsTheme.type.captionXs)
        }
      }
    }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
      // priceFen is in fen, so dividing by 100.0 gives yuan; for example 3850 is shown as ¥38.50.
      Text(
        "${sku.name} · ¥%.2f".format(price / 100.0),
        modifier = Modifier.weight(1f),
        color = FsTheme.colors.ink,
        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
      )
    }
    // The button is enabled only when the city allows ordering and no issue has level "block";
    // other issues are listed but don't stop submitting. The job comes back from the local submit
    // synchronously, so the toast can name it before the push starts, and the push result is not
    // checked here.
    FsButtonPrimary(
      text = if (orderable) "提交定制，待审方" else "当前城市暂不可下单",
      enabled = orderable && !blocked,
      onClick = {
        val job = TeaJobStore.submit(context, sku, state, fulfill)
        toast("已提交「${job.skuName}」，待审方")
        scope.launch { TeaJobStore.push(api, SubjectSession.currentId.value, job) }
      },
      modifier = Modifier.fillMaxWidth(),
    )
    FsSectionCard(title = "我的凉茶工单") {
      if (jobs.isEmpty()) {
        Text("还没有工单", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
      }
      jobs.forEach { j ->
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
          Text("${j.skuName} · ${j.fulfillLabel} · ${j.createdLabel}", modifier = Modifier.weight(1f), color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.captionXs)
          FsStatusChip(j.statusLabel, FsTone.Neutral)
        }
      }
      // The link to the orders route sits under the list even when there are no jobs.
      Text(
        "查看订单 →",
        modifier = Modifier.fillMaxWidth().clickable { onNavigate("app/orders") },
        color = FsTheme.colors.brand,
        style = FsTheme.type.captionXs,
      )
    }
  }
}
