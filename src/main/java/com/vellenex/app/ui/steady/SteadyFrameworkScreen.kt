package com.vellenex.app.ui.steady

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsEvidenceGradeLine

// ── A/B/C 证据级 ──────────────────────────────────────────

@Composable
internal fun evidenceGradeCardContent(): @Composable ColumnScope.() -> Unit = {
    FsEvidenceGradeLine(
        label = "A",
        detail = "指南/共识说明或设备直接实测；可直接用于判断稳定与否。",
    )
    FsEvidenceGradeLine(
        label = "B",
        detail = "公开公式推算（如夜间心率下降、脉压差）；参与判断，但受佩戴与校准影响。",
    )
    FsEvidenceGradeLine(
        label = "C",
        detail = "厂商算法推算（如 HRV、压力、疲劳指数）；只看趋势，不进入判定。",
    )
    Text(
        "缺失数据一律标「记录不足」，不会补 0 或推测为正常；参考范围只帮助理解数值，诊断以医疗机构检测与医生判断为准。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
        modifier = Modifier.padding(top = 4.dp),
    )
}
