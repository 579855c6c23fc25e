/*
 * Shows a section card that asks the user to complete a body profile, explaining that body fat,
 * BMI, calories and distance stay hidden until sex, height, weight and age are filled in, with no
 * default values shown instead. One full-width ghost button is the card's only action.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard

/** 提醒补全身体档案后再算体脂与指标。 */
@Composable
fun HealthHubProfileReminderSection(onNavigate: (String) -> Unit) {
    FsSectionCard(
        "补身体档案，才能算体脂和 BMI",
        { },
    ) {
        Text(
            "体脂、BMI、消耗和运动距离，需要先知道你的性别、身高、体重和年龄；填好之后才显示，不会用默认值代替。",
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            color = FsTheme.colors.inkA(0.65f),
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonGhost(
            "去填写身体档案",
            onClick = { onNavigate("app/device/manage") },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
