/*
 * Shared Compose widgets drawn from FsTheme tokens: list rows, tab strips, a modal sheet, a toast
 * stack, small buttons and badges, a text field and two stage trackers. Several widgets take a
 * second, alias set of parameters and resolve them at the top of the body, so the rest of each
 * body reads only the resolved locals. Toasts flow through a state holder:
 * rememberFsToastHostState keeps one instance per call site, FsToastHost renders its items list,
 * and each rendered item schedules its own dismiss call on that same state.
 */
package com.vellenex.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import kotlinx.coroutines.delay

/**
 * Carries a toast-sending function down the tree. The default lambda ignores its message, so
 * calling it where no provider set a value shows nothing. Being a static local, replacing the
 * provided function recomposes the whole subtree under the provider rather than only the readers.
 */
val LocalFsToast = staticCompositionLocalOf<(String) -> Unit> { {} }

@Composable
fun FsListRow(
    title: String = "",
    subtitle: String? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    accessory: (@Composable () -> Unit)? = null,
    showChevron: Boolean = false,
    onClick: (() -> Unit)? = null,
    trailingBelow: Boolean = false,
    goldDivider: Boolean = false,
    below: (@Composable () -> Unit)? = null,
    // label / sub / icon / chevron stand for title / subtitle / leading / showChevron.
    label: String? = null,
    sub: String? = null,
    icon: (@Composable () -> Unit)? = null,
    chevron: Boolean = false,
    // false dims the row and drops its click.
    enabled: Boolean = true,
    showDivider: Boolean = true,
) = Column {
    // Where the alias comes first in an elvis chain, the non-null alias wins: label = "A" with
    // title = "B" shows "A". The leading slot is the reverse, so leading wins over icon. The
    // chevron shows if either flag is true.
    val title = label ?: title
    val subtitle = sub ?: subtitle
    val leading = leading ?: icon
    val showChevron = showChevron || chevron
    // Modifier order matters here. alpha comes first, so the whole row, including children, dims
    // to 0.45. clickable comes before padding, so the tap area covers the padding. A disabled row,
    // or one with no onClick, gets no click handling and no ripple.
    Row(
        Modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.45f)
            .let { if (onClick != null && enabled) it.clickable(onClick = onClick) else it }
            .padding(horizontal = FsTheme.space.lg, vertical = FsTheme.space.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        leading?.invoke()
        // The weighted middle column takes whatever width is left, so the leading, accessory and
        // chevron slots keep their own sizes.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), color = FsTheme.colors.ink, style = FsTheme.type.body.copy(fontWeight = FontWeight.Medium), maxLines = 2, overflow = TextOverflow.Ellipsis)
                // The trailing slot sits inline at the title's right end unless trailingBelow is
                // set. In that case it moves under the title, above the subtitle.
                if (trailing != null && !trailingBelow) { Spacer(Modifier.width(FsTheme.space.xs)); trailing() }
            }
            // With trailingBelow, the vertical order is title, trailing, subtitle, then below.
            if (trailing != null && trailingBelow) { Spacer(Modifier.height(4.dp)); Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(4.dp)) { trailing() } }
            if (subtitle != null) Text(subtitle, color = FsTheme.colors.inkA(0.5f), style = FsTheme.type.caption)
            if (below != null) { Spacer(Modifier.height(4.dp)); below() }
        }
        accessory?.invoke()
        if (showChevron) Icon(Icons.Default.KeyboardArrowRight, contentDescription = null, tint = FsTheme.colors.inkA(0.30f), modifier = Modifier.size(18.dp))
    }
    // goldDivider takes precedence: a gold, 12dp-inset line replaces the full-width hairline. If
    // both flags are false, no divider is drawn.
    if (goldDivider) HorizontalDivider(Modifier.padding(horizontal = 12.dp), thickness = 1.dp, color = FsTheme.colors.gold.copy(alpha = 0.6f))
    else if (showDivider) HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.hairline)
}

/**
 * Options are key-to-label pairs. Keys decide selection and are passed to the callback, while
 * labels are only displayed.
 */
@Composable
fun FsSegmentedTabs(
    options: List<Pair<String,String>> = emptyList(),
    selectedKey: String = "",
    onSelect: (String) -> Unit = {},
    modifier: Modifier = Modifier,
    underlined: Boolean = false,
    // tabs / items stand for options, selected / active for selectedKey, onChange / onSelected for onSelect.
    tabs: List<Pair<String,String>>? = null,
    items: List<Pair<String,String>>? = null,
    selected: String? = null,
    active: String? = null,
    onChange: ((String) -> Unit)? = null,
    onSelected: ((String) -> Unit)? = null,
) {
    // Precedence is tabs, then items, then options, and the same first-non-null rule applies to
    // the key and the callback. If selectedKey matches no key, no tab is highlighted. Duplicate
    // keys highlight every tab that matches.
    val options = tabs ?: items ?: options
    val selectedKey = selected ?: active ?: selectedKey
    val onSelect = onChange ?: onSelected ?: onSelect
    // underlined draws text tabs with a bar under the selected one; otherwise it draws a
    // pill-style segmented control.
    if (underlined) {
        Row(modifier.fillMaxWidth().background(FsTheme.colors.paper), horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.CenterVertically) {
            options.forEach { (key, label) ->
                val selected = key == selectedKey
                // Every tab gets weight 1f, so tabs share the width equally. Tapping the already
                // selected tab still calls onSelect.
                Column(Modifier.weight(1f).clickable { onSelect(key) }.padding(vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(label, color = if (selected) FsTheme.colors.brand else FsTheme.colors.inkA(0.5f), style = FsTheme.type.caption.copy(fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal), maxLines = 1)
                    Spacer(Modifier.height(4.dp))
                    // Every tab keeps a 2dp-high bar. The selected one fills 55% of the tab width,
                    // and the others have zero width and a transparent fill, so the row height
                    // stays the same when selection moves.
                    Box(Modifier.height(2.dp).fillMaxWidth(if (selected) 0.55f else 0f).clip(RoundedCornerShape(2.dp)).background(if (selected) FsTheme.colors.brand else Color.Transparent))
                }
            }
        }
        // The spacer and divider are emitted after the Row into the caller's layout, not inside
        // modifier, so the caller's container places them.
        Spacer(Modifier.height(4.dp))
        HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.hairline)
    } else {
        Row(modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(FsTheme.colors.controlBg).padding(4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            options.forEach { (key, label) ->
                val selected = key == selectedKey
                // clip precedes background, border and clickable, so the selected fill, the border
                // and the ripple all follow the 10dp corners.
                Box(Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).let { if (selected) it.background(FsTheme.colors.card).border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(10.dp)) else it }.clickable { onSelect(key) }.padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
                    Text(label, color = if (selected) FsTheme.colors.brand else FsTheme.colors.inkA(0.55f), style = FsTheme.type.caption.copy(fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal), maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FsBottomSheet(
    visible: Boolean? = null,
    onClose: (() -> Unit)? = null,
    title: String? = null,
    // open stands for visible (neither given = shown, the caller decides by composing it);
    // onDismiss stands for onClose.
    open: Boolean? = null,
    onDismiss: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Dismiss requests go to onClose, else onDismiss, else to a lambda that does nothing.
    val close = onClose ?: onDismiss ?: {}
    // Visibility is the first non-null of visible and open, defaulting to shown. For example,
    // visible = null with open = false returns before composing the sheet, and both null shows it.
    if (!(visible ?: open ?: true)) return
    ModalBottomSheet(
        onDismissRequest = close,
        containerColor = FsTheme.colors.card,
        shape = RoundedCornerShape(topStart = FsTheme.shape.sheet, topEnd = FsTheme.shape.sheet),
    ) {
        // imePadding lifts the sheet's content above the soft keyboard, and the optional title
        // shares the xs spacing with the caller's children.
        Column(Modifier.fillMaxWidth().padding(horizontal = FsTheme.space.pageH).padding(bottom = FsTheme.space.xl).imePadding(), verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
            if (title != null) Text(title, modifier = Modifier.padding(bottom = FsTheme.space.xs), color = FsTheme.colors.ink, style = FsTheme.type.headingSm)
            content()
        }
    }
}

/**
 * remember keeps the same holder across recompositions of this call site. A fresh holder is
 * created only if the call leaves and re-enters composition.
 */
@Composable fun rememberFsToastHostState(): FsToastHostState = remember { FsToastHostState() }

@Composable
fun FsToastHost(state: FsToastHostState, modifier: Modifier = Modifier) {
    // collectAsState turns the holder's item flow into state, so the stack recomposes whenever the
    // list changes.
    val items by state.items.collectAsState()
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // The 96dp bottom padding lifts the stack off the bottom edge. Toasts stack top to bottom
        // in list order.
        Column(Modifier.padding(bottom = 96.dp), verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm), horizontalAlignment = Alignment.CenterHorizontally) {
            // key(item.id) ties each toast's timer to its id rather than its position. Suppose
            // toast A is added at 0s and B at 1s: A's removal at 3.2s does not restart B's effect,
            // so B still goes at about 4.2s.
            items.forEach { item ->
                key(item.id) {
                    // Each toast dismisses itself after a fixed delay
                    LaunchedEffect(item.id) { delay(3_200); state.dismiss(item.id) }
                    Box(Modifier.clip(CircleShape).background(FsTheme.colors.ink.copy(alpha = 0.88f)).padding(horizontal = FsTheme.space.lg, vertical = FsTheme.space.sm)) {
                        Text(item.message, color = FsTheme.colors.card, style = FsTheme.type.caption)
                    }
                }
            }
        }
    }
}

/**
 * The badge never flips light itself. The caller must change the state in onToggle, and the label
 * is one of two fixed strings chosen by light.
 */
@Composable
fun FsThemeToggle(light: Boolean, onToggle: () -> Unit, modifier: Modifier = Modifier) {
    Box(modifier.size(28.dp).clip(CircleShape).background(FsTheme.colors.brand).clickable(onClick = onToggle), contentAlignment = Alignment.Center) {
        Text(if (light) "浅" else "深", color = FsTheme.colors.onBrandText, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
    }
}

/**
 * Draws every FsMainlineStage entry in declaration order and highlights the one equal to stage, so
 * null highlights none. A 1dp connector follows each entry except the last: four entries give
 * three connectors. The connector after the current stage is drawn darker, at 0.25 instead of
 * 0.12.
 */
@Composable
fun FsMainlineBar(stage: FsMainlineStage?, onClick: () -> Unit = {}, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.cardAlt).clickable(onClick = onClick).padding(horizontal = FsTheme.space.md, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        FsMainlineStage.entries.forEachIndexed { i, entry ->
            val selected = entry == stage
            Text(entry.label, color = if (selected) FsTheme.colors.brand else FsTheme.colors.inkA(0.4f), style = FsTheme.type.captionXs.copy(fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal))
            if (i < FsMainlineStage.entries.size - 1) Box(Modifier.width(8.dp).height(1.dp).background(FsTheme.colors.inkA(if (entry == stage) 0.25f else 0.12f)))
        }
        // The weighted spacer pushes the fixed trailing label to the far right.
        Spacer(Modifier.weight(1f))
        Text("全链路", color = FsTheme.colors.inkA(0.35f), style = FsTheme.type.captionXs)
    }
}

/**
 * label wins over text. alpha is applied before background, so the brand fill dims too when
 * disabled, and a disabled button drops clickable entirely. defaultMinSize keeps the button at
 * least 44dp tall even with short text.
 */
@Composable
fun FsButtonPrimary(text: String = "", onClick: () -> Unit, enabled: Boolean = true, modifier: Modifier = Modifier, label: String? = null) {
    val text = label ?: text
    Box(modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).alpha(if (enabled) 1f else 0.42f).background(FsTheme.colors.brand).let { if (enabled) it.clickable(onClick = onClick) else it }.defaultMinSize(minHeight = 44.dp).padding(horizontal = 20.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
        Text(text, color = FsTheme.colors.onBrandText, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun FsButtonGhost(text: String = "", onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, label: String? = null) {
    val text = label ?: text
    val shape = RoundedCornerShape(FsTheme.shape.chip)
    // The button is transparent with a divider-colored border, and it dims and drops its click the
    // same way the primary button does.
    Box(modifier.clip(shape).alpha(if (enabled) 1f else 0.42f).background(Color.Transparent).border(1.dp, FsTheme.colors.divider, shape).let { if (enabled) it.clickable(onClick = onClick) else it }.defaultMinSize(minHeight = 44.dp).padding(horizontal = 20.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
        Text(text, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * This button has no enabled flag, so it is always clickable. Its text color is a fixed literal
 * rather than a theme color, and the optional icon sits 6dp before the text.
 */
@Composable
fun FsButtonGold(text: String = "", onClick: () -> Unit, modifier: Modifier = Modifier, icon: (@Composable () -> Unit)? = null, label: String? = null) {
    val text = label ?: text
    Box(modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.gold).clickable(onClick = onClick).defaultMinSize(minHeight = 44.dp).padding(horizontal = 20.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            icon?.invoke()
            Text(text, color = Color(0xFFFFFAF0), style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
        }
    }
}

@Composable
fun FsFieldLabel(text: String) = Text(text, color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))

/**
 * The decoration box supplies the card shape, border and placeholder, while BasicTextField handles
 * only the editing.
 */
@Composable
fun FsField(
    value: String,
    onValueChange: (String) -> Unit = {},
    placeholder: String = "",
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    password: Boolean = false,
    singleLine: Boolean = true,
    minLines: Int = 1,
    // label / onChange / lines / isPassword stand for placeholder / onValueChange / minLines / password.
    label: String? = null,
    onChange: ((String) -> Unit)? = null,
    lines: Int? = null,
    isPassword: Boolean = false,
) {
    // label wins over placeholder, onChange over onValueChange, and lines over minLines. Password
    // masking turns on if either password flag is true.
    val placeholder = label ?: placeholder
    val onValueChange = onChange ?: onValueChange
    val password = password || isPassword
    val minLines = lines ?: minLines
    // Asking for more than one line overrides singleLine. For example, lines = 3 gives a
    // three-line box even though singleLine defaults to true, while with minLines 1 the caller's
    // singleLine stands.
    val singleLine = singleLine && minLines <= 1
    // These are remembered so that a tap anywhere in the decoration, including its padding, moves
    // focus into the text. Passing indication = null suppresses the ripple on that tap.
    val focusRequester = remember { FocusRequester() }
    val interactionSource = remember { MutableInteractionSource() }
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth().focusRequester(focusRequester),
        textStyle = FsTheme.type.body.copy(color = FsTheme.colors.ink),
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else keyboardType),
        singleLine = singleLine,
        minLines = minLines,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        cursorBrush = SolidColor(FsTheme.colors.brand),
        decorationBox = { innerTextField ->
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                    .background(FsTheme.colors.card)
                    .border(1.dp, FsTheme.colors.inkA(0.08f), RoundedCornerShape(14.dp))
                    .clickable(interactionSource = interactionSource, indication = null) { focusRequester.requestFocus() }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The placeholder shares the TopStart corner with the text and is drawn only while
                // value is empty, so it disappears on the first typed character. It is never
                // masked, even for password fields.
                if (value.isEmpty()) Text(placeholder, color = FsTheme.colors.inkA(0.35f), style = FsTheme.type.body)
                innerTextField()
            }
        },
    )
}

/**
 * Shows every FsDataStage entry as a small chip, with the current stage in the Jade tone and the
 * rest Neutral. FlowRow wraps the chips onto extra lines when they exceed the width. The header
 * row shows the current stage's hint at its right end.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FsDataFlowCrumb(current: FsDataStage, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.card).border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)).padding(horizontal = FsTheme.space.md, vertical = FsTheme.space.sm)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("数据主线", Modifier.weight(1f), color = FsTheme.colors.inkA(0.35f), style = FsTheme.type.captionXs)
            Text(current.hint, color = FsTheme.colors.inkA(0.35f), style = FsTheme.type.captionXs)
        }
        Spacer(Modifier.height(6.dp))
        FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.Center) {
            FsDataStage.entries.forEach { stage ->
                FsChip(stage.label, tone = if (stage == current) FsTone.Jade else FsTone.Neutral, small = true)
            }
        }
    }
}
