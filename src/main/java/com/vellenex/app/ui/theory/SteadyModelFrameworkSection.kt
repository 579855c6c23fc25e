/*
 * Renders a SteadyFramework.View as a flat run of Compose texts and rows in four parts: layers,
 * domains, methods, then stages. A single expanded flag is passed to every SubIndicatorLine call,
 * switching each list between full rows with status chips and a one-line summary capped at four
 * items. Layer, axis and viscera chips take their tone from toneOfFramework, which matches
 * substrings in the state text. Domains and methods pick their chip from a boolean flag. Stages
 * use the status strings "done" and "current" to colour their dot, and "current" also forces that
 * stage's user sub-indicators open.
 */
package com.vellenex.app.ui.theory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.model.Layer
import com.vellenex.app.domain.theory.SteadyFramework

/**
 * Emits its texts and rows as direct children of the caller's layout, so how they stack depends on
 * that container; expanded is the only input besides view and is threaded unchanged into the
 * sub-indicator lists.
 */
@Composable
fun SteadyModelFrameworkSection(view: SteadyFramework.View, expanded: Boolean) {
    SubTitle("\u4E09\u6846\u67B6\u603B\u89C8 \u00B7 \u4E09\u5C42 / \u56DB\u4F4D / \u4E94\u6CD5\uFF08\u7A33\u6001\u91CD\u5EFA\uFF09")
    Text(
        "\u6846\u67B6\u540D\u4FDD\u7559\u4E2D\u533B\u672F\u8BED\uFF0C\u53F3\u4FA7\u90FD\u7ED9\u4E86\u767D\u8BDD\u89E3\u91CA\uFF1B\u70B9\u5F00\u53EF\u770B\u6BCF\u5C42\u3001\u6BCF\u57DF\u7684\u5177\u4F53\u6307\u6807\u3002",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )

    Text(
        "\u795E\u8BBA\u4E09\u5C42",
        modifier = Modifier.padding(top = 4.dp),
        color = FsTheme.colors.brand,
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
    )
    // One header row per layer, then its question and summary, then detail that depends on the
    // layer kind.
    view.layers.forEach { layer ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                layer.title,
                modifier = Modifier.weight(1f),
                color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
            // State text and tone come from the same string, so a layer whose state carries both
            // matched markers shows the Risk tone.
            FsStatusChip(layer.state, toneOfFramework(layer.state))
        }
        Text(layer.question, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        Text(layer.summary, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        // Only Zongshen uses the layer's own items and sub-indicators; the other two kinds draw
        // view-level lists instead of fields of the layer.
        when (layer.layer) {
            Layer.Zongshen -> {
                // Caps the bullets at three; fewer items show all of them, and items past the
                // third are never shown, even when expanded.
                layer.items.take(3).forEach {
                    Text("\u00B7 $it", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                }
                SubIndicatorLine(layer.subIndicators, expanded)
            }
            Layer.Zhoushen -> {
                // The axes list is drawn inside each Zhoushen layer, so it never appears without
                // such a layer in view.layers and appears twice if there are two.
                view.axes.forEach { axis ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "\u00B7 ${axis.title}",
                            modifier = Modifier.weight(1f),
                            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        )
                        FsStatusChip(axis.state, toneOfFramework(axis.state))
                    }
                    // Question and summary share one line, joined by a middle dot.
                    Text("${axis.question} \u00B7 ${axis.summary}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    SubIndicatorLine(axis.subIndicators, expanded)
                }
            }
            Layer.Cangshen -> {
                // Like the axes above, viscera appear only under a Cangshen layer, once per such
                // layer.
                view.viscera.forEach { vis ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "\u00B7 ${vis.title}",
                            modifier = Modifier.weight(1f),
                            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        )
                        FsStatusChip(vis.state, toneOfFramework(vis.state))
                    }
                    Text("${vis.question} \u00B7 ${vis.summary}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    SubIndicatorLine(vis.subIndicators, expanded)
                }
            }
        }
    }
    Text(
        "\u8F74\u795E\u4E09\u8F74\u4E0E\u85CF\u795E\u4E94\u810F\u4E3A\u7406\u8BBA\u5BF9\u5E94\uff0c\u987B\u7531\u7406\u8BBA\u8D1F\u8D23\u4EBA\u786E\u8BA4\uff1b\u4E0D\u6784\u6210\u810F\u8151\u8BCA\u65AD\u3002",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )

    Text(
        "\u56DB\u4F4D\u4E00\u4F53 \u00B7 \u795E / \u98DF / \u5883 / \u4F53",
        modifier = Modifier.padding(top = 8.dp),
        color = FsTheme.colors.brand,
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
    )
    Text(
        "\u8FD9\u91CC\u53EA\u8868\u793A\u8D44\u6599\u662F\u5426\u91C7\u96C6\uff0c\u4E0D\u662F\u5065\u5EB7\u8BC4\u5206\uff1b\u7F3A\u4E00\u57DF\u53EA\u964D\u4F4E\u53EF\u4FE1\u5EA6\uff0c\u4E0D\u7528\u300C\u57DF\u53EF\u7528\u300D\u4EE3\u66FF\u6BCF\u4E2A\u9879\u76EE\u3002",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
    // One block per domain, with the availability flag driving the chip label, the chip tone and
    // whether a next-step line follows.
    view.domains.forEach { domain ->
        val stateText = if (domain.available) "\u53EF\u7528" else "\u672A\u8865\u8D44\u6599"
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The title joins the short and full domain names looked up from SteadyCopy by
            // domain.domain.
            Text(
                "${SteadyCopy.domainShort(domain.domain)} \u00B7 ${SteadyCopy.domainName(domain.domain)}",
                modifier = Modifier.weight(1f),
                color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
            // Available domains get Jade; unavailable ones get Neutral rather than a warning tone.
            FsStatusChip(stateText, if (domain.available) FsTone.Jade else FsTone.Neutral)
        }
        Text("${domain.question} \u00B7 ${domain.summary}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        // missingAction is shown only for unavailable domains, and the prefix is printed even when
        // missingAction is empty.
        if (!domain.available) {
            Text("\u4E0B\u4E00\u6B65\uff1a${domain.missingAction}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
        SubIndicatorLine(domain.subIndicators, expanded)
    }

    Text(
        "\u4E94\u6CD5\u534F\u540C",
        modifier = Modifier.padding(top = 8.dp),
        color = FsTheme.colors.brand,
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
    )
    Text(
        "\u5148\u5B89\u795E\uFF0C\u518D\u89E3\u90C1\u3001\u5F00\u7A8D\u3001\u5B9A\u5FD7\u3001\u517B\u6B63\uFF1A\u5148\u8BA9\u8EAB\u4F53\u5B89\u9759\u4E0B\u6765\uFF0C\u518D\u8C08\u60C5\u7EEA\u3001\u8BA4\u77E5\u3001\u76EE\u6807\u4E0E\u8425\u517B\u3002\u4E94\u6CD5\u662F\u4E94\u7C7B\u914D\u5408\u65B9\u5F0F\uff0c\u4E0D\u662F\u4E94\u4EFD\u4EFB\u52A1\u6E05\u5355\u3002",
        color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs,
    )
    // Each method row takes both its chip label and its tone from method.active, so the two always
    // agree.
    view.methods.forEach { method ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                method.title,
                modifier = Modifier.weight(1f),
                color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
            FsStatusChip(
                if (method.active) "\u5DF2\u5EFA\u7ACB" else "\u672A\u5EFA\u7ACB",
                if (method.active) FsTone.Jade else FsTone.Neutral,
            )
        }
        Text(method.summary, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        // Coverage is printed as given, with no formatting or empty check.
        Text(method.coverage, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        SubIndicatorLine(method.subIndicators, expanded)
    }

    Text(
        "\u7A33\u6001\u91CD\u5EFA \u00B7 6 \u4E2A\u9636\u6BB5",
        modifier = Modifier.padding(top = 8.dp),
        color = FsTheme.colors.brand,
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
    )
    Text(
        "\u9636\u6BB5\u7531\u771F\u5B9E\u4E1A\u52A1\u4E8B\u4EF6\u63A8\u8FDB\uFF08\u76EE\u6807\u786E\u8BA4\u3001\u8BBE\u5907\u7ED1\u5B9A\u3001\u5904\u65B9\u7B7E\u7F72\u3001\u590D\u76D8\u5B8C\u6210\uFF09\uFF0C\u7CFB\u7EDF\u4E0D\u4F1A\u81EA\u52A8\u8DF3\u9636\u6BB5\u3002",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
    // Stages are listed in the order of view.stages; their position is taken from stage.index, not
    // from list order.
    view.stages.forEach { stage ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The clip comes before the background so the colour fills only the circle; reversing
            // them would paint an 8dp square.
            Box(Modifier.size(8.dp).clip(CircleShape).background(stageColor(stage.status)))
            Spacer(Modifier.width(8.dp))
            // stage.index is zero-based and shown one-based, so index 0 prints as "1.".
            Text(
                "${stage.index + 1}. ${stage.userTitle}",
                color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.weight(1f),
            )
            // The summary sits to the right of the weighted title, so a long summary narrows the
            // title column.
            Text(stage.summary, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
        Text(
            "\u5185\u90E8\uFF1A${stage.label} \u00B7 \u8D1F\u8D23\u4EBA\uFF1A${stage.owner}",
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
        )
        Text(stage.userQuestion, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        Text("\u8FDB\u5165\u6761\u4EF6\uFF1A${stage.businessTrigger}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        // The current stage lists its user sub-indicators in full even when collapsed; every other
        // stage follows expanded.
        SubIndicatorLine(stage.userSubIndicators, expanded || stage.status == "current")
        // Internal sub-indicators appear only in expanded mode and are passed true, so they never
        // take the four-item summary form.
        if (expanded) {
            Text("\u5185\u90E8\u6307\u6807\uFF08\u4E13\u4E1A\uFF09", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            SubIndicatorLine(stage.subIndicators, true)
        }
    }
    // A negative currentStageIndex is treated as no stage being identified, and the note follows
    // the stage list; this check is independent of any stage whose status is "current".
    if (view.currentStageIndex < 0) {
        Text(
            "\u5F53\u524D\u6848\u5377\u672A\u8BC6\u522B\u5230\u8FDB\u7A0B\u9636\u6BB5\uFF1A\u53EA\u5C55\u793A\u6A21\u578B\u8BC1\u636E\uFF0C\u4E0D\u81EA\u52A8\u63A8\u8FDB\u9636\u6BB5\u3002",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/** 阶段圆点颜色：done → brand；current → gold；其余 → 淡墨。 */
@Composable
private fun stageColor(status: String): Color = when (status) {
    "done" -> FsTheme.colors.brand
    "current" -> FsTheme.colors.gold
    else -> FsTheme.colors.inkA(0.20f)
}

/** 显示子指标的实测值 + 状态。折叠态只显示前 4 项，展开查看全部；空列表不显示。 */
@Composable
private fun SubIndicatorLine(list: List<SteadyFramework.SubIndicator>, expanded: Boolean) {
    // An empty list returns before anything is drawn, so no prefixed summary line appears either.
    if (list.isEmpty()) return
    if (expanded) {
        list.forEach { s ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("\u00B7 ${s.label}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
                // The value is printed as given between the label and the chip, with an 8dp gap
                // before the chip.
                Text(s.value, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                Spacer(Modifier.width(8.dp))
                // Being an expression with no else, this when must cover every SubStatus, so
                // adding a status will not compile until it is mapped here.
                val (label, tone) = when (s.status) {
                    SteadyFramework.SubStatus.Ok -> "\u8FBE\u6807" to FsTone.Jade
                    SteadyFramework.SubStatus.Watch -> "\u5173\u6CE8" to FsTone.Gold
                    // Info and Missing share the Neutral tone and differ only in their label.
                    SteadyFramework.SubStatus.Info -> "\u4FE1\u606F" to FsTone.Neutral
                    SteadyFramework.SubStatus.Missing -> "\u6682\u65E0\u6570\u636E" to FsTone.Neutral
                }
                FsStatusChip(label, tone)
            }
        }
    } else {
        // The collapsed form shows labels and values only, with no status. For example, six items
        // print the first four joined by middle dots, followed by a suffix carrying the total 6;
        // exactly four items get no suffix.
        val shown = list.take(4)
        // The if expression is the right operand of +, so the suffix is appended only when items
        // were cut off.
        val text = shown.joinToString(" \u00B7 ") { "${it.label} ${it.value}" } +
            if (list.size > shown.size) " \u00B7 \u7B49 ${list.size} \u9879" else ""
        Text("\u5B50\u6307\u6807\uFF1A$text", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}

/** 框架状态文字 → FsTone：同时含“已建立”与“需关注” → Risk；含“已建立” → Jade；含“稀疏” → Gold；其余 → Neutral。 */
private fun toneOfFramework(state: String): FsTone = when {
    // Order matters: a state holding both markers must hit this branch first, since the next
    // branch alone would already match it and return Jade.
    state.contains("\u5DF2\u5EFA\u7ACB") && state.contains("\u9700\u5173\u6CE8") -> FsTone.Risk
    state.contains("\u5DF2\u5EFA\u7ACB") -> FsTone.Jade
    // Reached only when the first marker is absent, so a state holding both the first marker and
    // this one still gets Jade; matching is by substring, so markers inside longer text count.
    state.contains("\u7A00\u758F") -> FsTone.Gold
    else -> FsTone.Neutral
}
