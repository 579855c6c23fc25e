/*
 * Runs the login flow as one composable that moves through three modes held in local state: the
 * phone login or register form, an identity and privacy-purpose confirmation, and a choice of
 * health subject. Form fields, the resend countdown and the in-flight flags live in remembered
 * state. Several of them are kept as State holders, not only as delegates, so the suspend helpers
 * launched on this screen's scope can read and write them, including modeState. The subject step's
 * confirm stores the chosen subject in SubjectSession and then calls onEnterHome. Two small
 * helpers build a login-method label and a masked phone suffix.
 */
package com.vellenex.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectRelation
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.LocalFsToast
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** A-02 登录：手机号注册(验证码+设密)/登录(验证码或密码)二态
 *  + 身份与隐私目的确认 + 选择健康主体(本人/家属) + 最小化进入。 */
@Composable
fun A02LoginScreen(
    onEnterHome: () -> Unit,
    onBackToSplash: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenDisclosure: () -> Unit,
) {
    val toast = LocalFsToast.current
    val context = LocalContext.current
    val locator = LocalLocator.current
    val scope = rememberCoroutineScope()
    // 态：login(登录/注册) / purpose(目的确认) / subject(被照护人选择)
    val modeState = remember { mutableStateOf("login") }
    var mode by modeState
    // Kept as a holder because sendVerificationCode and submitLogin receive authModeState and read
    // the current value inside their coroutines.
    val authModeState = remember { mutableStateOf("login") }
    var authMode by authModeState // login | register
    val usePasswordState = remember { mutableStateOf(false) }
    var usePassword by usePasswordState
    val phoneState = remember { mutableStateOf("") }
    var phone by phoneState
    val codeState = remember { mutableStateOf("") }
    var code by codeState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    var confirmPassword by remember { mutableStateOf("") }
    val extraState = remember { mutableStateOf("") }
    var extra by extraState
    val sendingState = remember { mutableStateOf(false) }
    var sending by sendingState
    // Zero means no cooldown. sendVerificationCode gets this holder so it can start the countdown,
    // and the LaunchedEffect below counts it down.
    val resendInState = remember { mutableIntStateOf(0) }
    var resendIn by resendInState
    // 提交中（防重复提交）
    val submittingState = remember { mutableStateOf(false) }
    var submitting by submittingState
    var purposeMode by remember { mutableStateOf("self") }
    var purposeFlag by remember { mutableStateOf(false) }
    var subjectFlag by remember { mutableStateOf(false) }  // 最小化模式
    var sheetOpen by remember { mutableStateOf(false) }
    // Starts at "sub-001". If that id is missing from the filtered list, the lookup below falls
    // back to the first profile.
    var subjectId by remember { mutableStateOf("sub-001") }

    // 可选主体仅限本人与家属两档；未匹配时回落到第一个
    val profiles = SubjectSession.profiles.filter { it.id == "sub-001" || it.id == "sub-002" }
    // Needs at least one of the two ids in SubjectSession.profiles, because first() throws on an
    // empty list.
    val profile = profiles.firstOrNull { it.id == subjectId } ?: profiles.first()
    val isFamily = profile.relation == SubjectRelation.Family

    // 验证码重发倒计时：每秒减一
    LaunchedEffect(resendIn) {
        if (resendIn > 0) { delay(1000); resendIn -= 1 }
    }

    val heroTitle = when (mode) {
        "login" -> "登录"
        "purpose" -> "身份与隐私目的确认"
        else -> "选择健康主体"
    }
    val heroSub = when (mode) {
        "login" -> if (authMode == "register") "手机号注册：验证码 + 设密码；注册成功即登录" else if (usePassword) "手机号 + 密码登录；忘记密码可切换验证码登录" else "手机号 + 短信验证码登录；未注册可切换注册"
        "purpose" -> "先确认你的身份与本次处理的隐私目的；不同目的分开授权，可在隐私中心随时撤回"
        else -> "以谁的健康资料进入服务？家庭关系本身不自动授予资料访问。"
    }

    // 发送验证码：手机号格式前置拦截，冷却内提示，发送中防重复。
    fun sendCode() {
        // Accepts exactly 11 digits, starting with 1 and with a second digit from 3 to 9. A number
        // whose second digit is 2 is rejected before any request is made.
        if (!Regex("^1[3-9]\\d{9}$").matches(phone)) {
            toast("请输入有效的手机号"); return
        }
        if (resendIn > 0) { toast("请 ${resendIn} 秒后再试"); return }
        // Stops a second tap while a send is in flight. sendingState is passed to the helper so it
        // can clear the flag.
        if (sending) return
        sending = true
        scope.launch {
            sendVerificationCode(context, phoneState, authModeState, toast, codeState, resendInState, sendingState)
        }
    }

    // 提交登录/注册：前端校验（手机号/验证码/密码/注册设密）后发起请求。
    fun submit() {
        if (!Regex("^1[3-9]\\d{9}$").matches(phone)) { toast("请输入有效的手机号"); return }
        // Checks run in order and the first failure shows its toast and returns. Register needs a
        // code, a password of 6 to 20 characters and a matching confirmation. Login needs a code
        // or, in password mode, a non-blank password.
        if (authMode == "register" && code.isBlank()) { toast("请输入验证码"); return }
        if (authMode == "login" && !usePassword && code.isBlank()) { toast("请输入验证码"); return }
        if (authMode == "login" && usePassword && password.isBlank()) { toast("请输入密码"); return }
        if (authMode == "register" && password.length !in 6..20) { toast("密码长度需为 6-20 位"); return }
        if (authMode == "register" && password != confirmPassword) { toast("两次输入的密码不一致"); return }
        // Set before launching so the form shows isLoading. submittingState goes to submitLogin so
        // the flag can be cleared there.
        submitting = true
        scope.launch {
            // On success submitLogin moves mode on to "purpose".
            submitLogin(
                context, authModeState, phoneState, codeState, passwordState, extraState,
                usePasswordState, toast, modeState, submittingState,
            )
        }
    }
    // 确认隐私目的：退出最小化模式，以当前主体进入主体选择。
    fun confirmPurpose() {
        // Confirming the purpose leaves minimized mode; the switch to the subject step happens
        // only in grantSubjectConsent.
        subjectFlag = false
        // Takes the subject already in the session, not the locally selected subjectId, because
        // the local choice is only made on the later subject step.
        val sub = SubjectSession.currentId.value
        scope.launch {
            grantSubjectConsent(locator, sub, toast, modeState)
        }
    }
    // 最小化模式：进入后不展示健康资料，可在隐私中心逐项开启
    fun minimize() {
        // Minimizing skips grantSubjectConsent and goes straight to the subject step.
        subjectFlag = true
        // Sets mode directly, without any consent call.
        mode = "subject"
        toast("已进入最小化模式：不展示健康资料，可在隐私中心逐项开启")
    }

    Column(Modifier.fillMaxWidth().background(FsTheme.colors.paper)) {
        A02LoginHeroSection(heroTitle, heroSub, mode)

        // Scrolls independently of the hero section above it, so long forms stay reachable while
        // the header stays in place.
        Column(
            Modifier.fillMaxWidth()
                .verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            if (mode == "login") {
                // Phone input keeps digits only and stops at 11, code input at 6, and password and
                // nickname inputs at 20 characters. Switching between login and register resets
                // password mode and clears the code and both password fields, but leaves the phone
                // number in place.
                A02LoginFormSection(
                    mode = authMode,
                    usePassword = usePassword,
                    phone = phone,
                    onPhoneChange = { phone = it.filter { c -> c.isDigit() }.take(11) },
                    code = code,
                    onCodeChange = { code = it.filter { c -> c.isDigit() }.take(6) },
                    password = password,
                    onPasswordChange = { password = it.take(20) },
                    password2 = confirmPassword,
                    onPassword2Change = { confirmPassword = it.take(20) },
                    nickname = extra,
                    onNicknameChange = { extra = it.take(20) },
                    isSending = sending,
                    countdown = resendIn,
                    isLoading = submitting,
                    onUsePasswordChange = { usePassword = it },
                    onSendCode = { sendCode() },
                    onSubmit = { submit() },
                    onSwitchMode = {
                        authMode = if (authMode == "register") "login" else "register"
                        usePassword = false; code = ""; password = ""; confirmPassword = ""
                    },
                )
            } else if (mode == "purpose") {
                A02PurposeSection(
                    identity = purposeMode,
                    purposesOk = purposeFlag,
                    onIdentityChange = { purposeMode = it },
                    onPurposesOkChange = { purposeFlag = it },
                    onOpenAgreement = { sheetOpen = true },
                    onOpenPrivacy = onOpenPrivacy,
                    onOpenDisclosure = onOpenDisclosure,
                    onBack = { mode = "login" },
                    onConfirm = { confirmPurpose() },
                    onMinimal = { minimize() },
                )
            } else {
                // Confirm stores the resolved profile.id, which is the fallback profile when
                // subjectId has no match, and only then calls onEnterHome.
                A02SubjectSection(
                    subjectFlag = subjectFlag,
                    purposeMode = purposeMode,
                    profiles = profiles,
                    subjectId = subjectId,
                    currentName = profile.name,
                    isFamily = isFamily,
                    onChangeSubject = { subjectId = it },
                    onBack = { mode = "purpose" },
                    onConfirm = { SubjectSession.setCurrentSubject(profile.id); onEnterHome() },
                )
            }

            // The agreement notice appears only on the login form.
            if (mode == "login") {
                Text(
                    "登录前需阅读并同意《用户协议》与《隐私政策》",
                    modifier = Modifier.fillMaxWidth(), color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(
                    "返回启动页", Modifier.clickable { onBackToSplash() },
                    color = FsTheme.colors.brand, style = FsTheme.type.captionXs,
                )
            }
        }
    }
    // Placed after the outer Column, so it is drawn over the screen whenever sheetOpen is true,
    // and it is opened from the purpose step.
    A02AgreementSheetSection(visible = sheetOpen, onClose = { sheetOpen = false })
}

/** 登录方式标签 */
internal fun loginMethodLabel(mode: String, usePassword: Boolean): String =
    when {
        // Register mode takes precedence, so loginMethodLabel("register", true) still returns the
        // register label.
        mode == "register" -> "手机号注册"
        usePassword -> "密码登录"
        else -> "验证码登录"
    }

/** 手机号脱敏 */
internal fun maskPhone(phone: String): String =
    if (phone.length >= 4) "尾号 ${phone.takeLast(4)}" else "手机号未填全"
