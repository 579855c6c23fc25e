/*
 * Supplies two composable fragments for the disclosure top section: a set of chips for a FlowRow
 * and a small phone icon. The chip lambda runs in FlowRowScope, so its five neutral chips wrap
 * onto new lines when the width runs out.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/**
 * FlowRowScope is marked experimental in Compose foundation, so this opt-in is needed to declare a
 * lambda with that receiver type.
 */
@OptIn(ExperimentalLayoutApi::class)
internal val topSectionChipsLambda: @Composable FlowRowScope.() -> Unit = {
    listOf("主体信息", "服务能力", "医务人员", "投诉渠道", "价格公示").forEach { label ->
      run {
        FsChip(
          text = label,
          tone = FsTone.Neutral,
        )
      }
    }
  }

internal val topSectionPhoneIconLambda: @Composable () -> Unit = {
    Icon(
      modifier = Modifier.size(size = 16.dp),
      imageVector = Icons.Default.Phone,
      contentDescription = null,
      tint = FsTheme.colors.brand,
    )
  }
