/*
 * Renders the inputs and buttons of a phone-number login and registration form, holding no state
 * of its own: every value arrives as a parameter and every edit or tap leaves through a callback,
 * so the caller owns the state, validation and network calls. The mode string picks the register
 * or login layout. In login mode, usePassword chooses between code entry and password entry, and
 * LoginModeToggle switches it through its two LoginModePill chips. The section emits its children
 * without a wrapping container, so the caller's layout sets their order and spacing.
 */
package com.vellenex.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsFieldLabel

@Composable
fun A02LoginFormSection(
    mode: String,
    usePassword: Boolean,
    phone: String,
    onPhoneChange: (String) -> Unit,
    code: String,
    onCodeChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    password2: String,
    onPassword2Change: (String) -> Unit,
    nickname: String,
    onNicknameChange: (String) -> Unit,
    isSending: Boolean,
    countdown: Int,
    isLoading: Boolean,
    onUsePasswordChange: (Boolean) -> Unit,
    onSendCode: () -> Unit,
    onSubmit: () -> Unit,
    onSwitchMode: () -> Unit
) {
    // Only login mode offers the code/password toggle; register always asks for a code and a new
    // password together.
    if (mode == "login") {
        LoginModeToggle(
            usePassword = usePassword,
            onUsePasswordChange = onUsePasswordChange
        )
    }

    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        FsFieldLabel(text = "手机号")
        FsField(
            value = phone,
            onValueChange = onPhoneChange,
            placeholder = "请输入手机号",
            keyboardType = KeyboardType.Phone
        )
    }

    // The code row shows in register mode, and otherwise whenever usePassword is false, including
    // for a mode string other than "login" or "register".
    if (mode == "register" || !usePassword) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            FsFieldLabel(text = "验证码")
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(Modifier.weight(1f)) {
                    FsField(
                        value = code,
                        onValueChange = onCodeChange,
                        placeholder = "6 位验证码",
                        keyboardType = KeyboardType.Number
                    )
                }
                // isSending outranks the countdown: with isSending false and countdown 30 the
                // label reads "30s 后重发". No enabled flag is passed, so repeat taps during a send
                // or countdown still reach onSendCode and must be filtered there.
                FsButtonGhost(
                    label = when {
                        isSending -> "发送中…"
                        countdown > 0 -> "${countdown}s 后重发"
                        else -> "获取验证码"
                    },
                    onClick = onSendCode
                )
            }
        }
    }

    // Register mode reuses password and onPasswordChange from the login password field. Whether
    // password and password2 match is not checked in this composable.
    if (mode == "register") {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            FsFieldLabel(text = "设置密码")
            FsField(
                value = password,
                onValueChange = onPasswordChange,
                placeholder = "6-20 位密码",
                isPassword = true
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            FsFieldLabel(text = "确认密码")
            FsField(
                value = password2,
                onValueChange = onPassword2Change,
                placeholder = "再次输入密码",
                isPassword = true
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            FsFieldLabel(text = "昵称（选填）")
            FsField(
                value = nickname,
                onValueChange = onNicknameChange,
                placeholder = "怎么称呼你"
            )
        }
    }

    // Because this field binds the same password value as registration, text typed in one mode is
    // still present after switching to the other.
    if (mode == "login" && usePassword) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            FsFieldLabel(text = "密码")
            FsField(
                value = password,
                onValueChange = onPasswordChange,
                placeholder = "请输入密码",
                isPassword = true
            )
        }
    }

    // Mode is tested before usePassword, so register shows its own label even if usePassword is
    // still true from an earlier login. Disabling the button while isLoading blocks a second
    // submit during a pending request.
    FsButtonPrimary(
        label = when {
            mode == "register" -> "注册并登录"
            usePassword -> "密码登录"
            else -> "登录"
        },
        onClick = onSubmit,
        enabled = !isLoading,
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
    )

    // In register mode the footer reads as a link back to login; otherwise it reads as a link to
    // sign up. Both cases call onSwitchMode, and the caller decides the new mode.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = if (mode == "register") "已有账号？" else "还没有账号？",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = if (mode == "register") "返回登录" else "注册新账号",
            modifier = Modifier.clickable(onClick = onSwitchMode),
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs
        )
    }
}

/**
 * Draws a two-segment selector on a faint rounded track. The selected state comes only from
 * usePassword, so the highlighted pill always matches what the form below shows.
 */
@Composable
private fun LoginModeToggle(
    usePassword: Boolean,
    onUsePasswordChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(FsTheme.colors.inkA(0.05f))
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each pill reports a fixed value instead of flipping the flag, so tapping the pill that
        // is already selected sends the same value again.
        LoginModePill(
            label = "验证码登录",
            selected = !usePassword,
            modifier = Modifier.weight(1f),
            onClick = { onUsePasswordChange(false) }
        )
        LoginModePill(
            label = "密码登录",
            selected = usePassword,
            modifier = Modifier.weight(1f),
            onClick = { onUsePasswordChange(true) }
        )
    }
}

/**
 * Draws one chip of the toggle; selected chips get a card fill, a faint brand border and semibold
 * brand text.
 */
@Composable
private fun LoginModePill(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(FsTheme.shape.chip)
    // clip comes before background and clickable, so the fill and the touch ripple keep the
    // rounded shape. padding comes after clickable, so the whole padded chip responds to taps.
    Box(
        modifier = modifier
            .clip(shape)
            .background(if (selected) FsTheme.colors.card else Color.Transparent)
            .then(
                if (selected) {
                    Modifier.border(1.dp, FsTheme.colors.brand.copy(alpha = 0.2f), shape)
                } else {
                    // An empty Modifier adds nothing, which keeps the chain unbroken when no
                    // border is drawn.
                    Modifier
                }
            )
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            color = if (selected) FsTheme.colors.brand else FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
            )
        )
    }
}
