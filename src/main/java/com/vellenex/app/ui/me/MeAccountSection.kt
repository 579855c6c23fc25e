/*
 * Account card for the me page. Nickname, gender and age come from account data saved on the
 * device, and each falls back to the current subject profile when missing. Login state is judged
 * only by whether accountPhone is null or blank.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.subject.SubjectProfile
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/** 账户卡：登录号（打码）、账号昵称与资料；未登录时提示登录。 */
@Composable
fun MeAccountSection(profile: SubjectProfile, accountPhone: String?) {
    val context = LocalContext.current
    // 资料以本机保存的账号资料为准（登录与保存资料时写入）；缺项时用当前主体的资料补位。
    val nickname = ProductionApi.accountNickname(context) ?: profile.name
    // A blank gender or a non-positive age counts as missing on both sides; for example, an
    // account age of 0 with a profile age of 32 shows "32 岁".
    val gender = ProductionApi.accountGender(context)?.takeIf { it.isNotBlank() } ?: profile.gender.takeIf { it.isNotBlank() }
    val age = ProductionApi.accountAge(context).takeIf { it > 0 } ?: profile.age.takeIf { it > 0 }
    // With neither gender nor age the list is empty, the joined string is blank, and "资料待完善" is
    // shown instead.
    val detail = listOfNotNull(gender, age?.let { "$it 岁" }).joinToString(" · ").ifBlank { "资料待完善" }
    FsGroupLabel("账户", "登录号 · 个人资料")
    FsSectionCard {
        Column {
            FsListRow(
                title = nickname,
                subtitle = if (accountPhone.isNullOrBlank()) "未登录" else "登录号 ${ProductionApi.maskPhone(accountPhone)} · $detail",
                leading = ComposableSingletonsMeAccountCard.accountCardIcon,
                trailing = {
                    FsChip(
                        if (accountPhone.isNullOrBlank()) "未登录" else "已登录",
                        if (accountPhone.isNullOrBlank()) FsTone.Neutral else FsTone.Jade,
                        compact = true,
                    )
                },
            )
        }
    }
}
