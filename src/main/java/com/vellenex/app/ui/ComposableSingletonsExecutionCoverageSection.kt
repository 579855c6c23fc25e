/*
 * Two stored composable lambdas: one shows a status chip taken from SleepFoundationRegistry, and
 * the other shows a fixed set of compact chips that need a FlowRow.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.foundationStatusTone

/**
 * The chip label comes straight from the registry, and foundationStatusTone maps the registry's
 * status to a tone.
 */
internal val foundationStatusChip: @Composable () -> Unit = {
    FsStatusChip(
        text = SleepFoundationRegistry.statusLabel,
        tone = foundationStatusTone(SleepFoundationRegistry.status),
    )
}

/**
 * List order sets chip order. The first three chips use Jade and the last uses Neutral.
 * FlowRowScope lets the chips wrap across lines.
 */
internal val coverageChips: @Composable FlowRowScope.() -> Unit = {
    listOf(
        "基础任务优先" to FsTone.Jade,
        "共享执行只计一次" to FsTone.Jade,
        "不合成总分" to FsTone.Jade,
        "数据不足" to FsTone.Neutral,
    ).forEach { (label, tone) ->
        FsChip(text = label, tone = tone, compact = true)
    }
}
