/*
 * Shows a support-ticket card for the current subject: a list of its tickets, an expandable
 * follow-up area per ticket, and a collapsible form for new tickets. Every network call goes
 * through TicketStore with locator.api and subjectId, and runs in this composable's coroutine
 * scope. Results are written into local remembered state or shown as a toast. The single
 * actionBusy flag and the single reply draft are handed to every row, while the form fields live
 * apart from the follow-up state.
 */
package com.vellenex.app.ui.service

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
import androidx.compose.ui.Modifier

import com.vellenex.app.LocalLocator
import com.vellenex.app.api.ApiError
import com.vellenex.app.api.CreateTicketRequest
import com.vellenex.app.api.TicketDetailDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsErrorBlock
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.support.TicketStore

import kotlinx.coroutines.launch

/**
 * The first entry is the form's default category.
 */
val CATEGORIES: List<String> =
    listOf("服务进度", "商品订单", "设备数据", "医疗转接", "隐私投诉", "其他")
/**
 * The first value of each pair is the code kept in the priority state and sent in the request,
 * such as the "P2" default or the "P0" forced by p0Signal.
 */
val PRIORITIES: List<Pair<String, String>> = listOf("P0" to "紧急", "P1" to "较急", "P2" to "一般", "P3" to "不急")
val IMPACT_SCOPES: List<String> = listOf("仅本单", "我的其他服务", "家庭共享成员", "设备与数据")
val CONTINUE_STATES: List<String> = listOf("可继续使用", "需暂停使用", "已中断")

/**
 * 客服工单 + 客服跟单（补充说明、确认解决）。
 * p0Signal>0 时预选 P0 并展开新建表单。
 */
@Composable
fun SupportTicketSection(p0Signal: Int = 0) {
    val toast = LocalFsToast.current
    val locator = LocalLocator.current
    val scope = rememberCoroutineScope()
    // subjectId keys the refresh effect and goes with every store call, so switching subject
    // reloads the list.
    val subjectId by SubjectSession.currentId.collectAsState()
    val tickets by TicketStore.tickets.collectAsState()
    val loadError by TicketStore.error.collectAsState()
    val loading by TicketStore.loading.collectAsState()

    // 工单表单
    var expanded by remember { mutableStateOf(false) }
    var category by remember { mutableStateOf(CATEGORIES.first()) }
    var priority by remember { mutableStateOf("P2") }
    // A null value means nothing is chosen. The handlers toggle, so picking the selected value
    // again clears it back to null.
    var itemType by remember { mutableStateOf<String?>(null) }
    var impactScope by remember { mutableStateOf<String?>(null) }
    var continueState by remember { mutableStateOf<String?>(null) }
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // This is true only while the create request is in flight. It is reset after success and after
    // failure alike.
    var submitting by remember { mutableStateOf(false) }

    // 跟单
    var selectedId by remember { mutableStateOf<String?>(null) }
    // This holds detail only for selectedId. openDetail nulls it on every toggle, so the previous
    // ticket's detail is never shown in a newly opened row.
    var detail by remember { mutableStateOf<TicketDetailDto?>(null) }
    var reply by remember { mutableStateOf("") }
    var actionBusy by remember { mutableStateOf(false) }

    // Runs on first composition and again whenever subjectId changes.
    LaunchedEffect(subjectId) { TicketStore.refresh(locator.api, subjectId, scope) }
    // Keyed on p0Signal, so each new positive value (say 1 then 2) reopens the form with P0, even
    // if the user collapsed it or changed the priority since. A value of 0 leaves the form alone.
    LaunchedEffect(p0Signal) {
        if (p0Signal > 0) {
            expanded = true
            priority = "P0"
        }
    }

    // Tapping the open ticket collapses it; tapping another switches to it. For example, with "A"
    // open, tapping "A" sets null and fetches nothing, while tapping "B" selects "B" and fetches
    // its detail.
    fun openDetail(id: String) {
        selectedId = if (selectedId == id) null else id
        detail = null
        if (selectedId != null) {
            scope.launch {
                TicketStore.detail(locator.api, id, subjectId)
                    .onSuccess { if (selectedId == id) detail = it }
                    .onFailure { toast(it.message ?: "工单详情加载失败") }
            }
        }
    }

    FsSectionCard(
        title = "客服工单",
        meta = {
            Text(
                "${tickets.size} 条 · SLA 计时",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
    ) {
        Text(
            "一个入口受理商品、设备、服务、医疗转接与隐私投诉；后台按类别转专业岗位，首次响应与解决时限在工单内展示。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )

        // 工单列表（最多 6 条）
        if (tickets.isEmpty()) {
            // Placeholders appear only while the list is empty. Loading wins over an error, and
            // the plain empty hint comes last.
            when {
                loading -> Text(
                    "正在读取工单…",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
                loadError != null ->
                    FsErrorBlock(loadError!!) {
                        // Retry repeats the same refresh call with the current api and subject.
                        TicketStore.refresh(locator.api, subjectId, scope)
                    }
                else -> Text(
                    "还没有工单。遇到订单、设备、预约或隐私问题，可在下方提交。",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
        // Only the first six tickets are drawn, although the meta line counts all of them.
        tickets.take(6).forEach { dto ->
            SupportTicketRowSection(
                ticket = dto,
                showThread = selectedId == dto.ticketId,
                detail = if (selectedId == dto.ticketId) detail else null,
                reply = reply,
                onReplyChange = { reply = it },
                busy = actionBusy,
                onClick = { openDetail(dto.ticketId) },
                onReply = {
                    val content = reply.trim()
                    if (content.isNotEmpty()) {
                        // Reached only for non-blank text after trimming. A blank reply does
                        // nothing and leaves busy unset.
                        actionBusy = true
                        scope.launch {
                            TicketStore.reply(locator.api, dto.ticketId, subjectId, content)
                                .onSuccess {
                                    reply = ""
                                    toast("已补充说明")
                                    // The detail is fetched again so the open row shows the new
                                    // reply. If this second fetch fails, nothing is shown.
                                    TicketStore.detail(locator.api, dto.ticketId, subjectId)
                                        .onSuccess { d -> detail = d }
                                }
                                .onFailure { toast(it.message ?: "发送失败") }
                            // Cleared after both outcomes, because the result chain finishes
                            // before this line.
                            actionBusy = false
                        }
                    }
                },
                onResolve = {
                    actionBusy = true
                    scope.launch {
                        // Follows the same busy, toast and refetch pattern as sending a reply.
                        TicketStore.resolve(locator.api, dto.ticketId, subjectId)
                            .onSuccess {
                                toast("已确认解决")
                                TicketStore.detail(locator.api, dto.ticketId, subjectId)
                                    .onSuccess { d -> detail = d }
                            }
                            .onFailure { toast(it.message ?: "操作失败") }
                        actionBusy = false
                    }
                },
            )
        }

        // 新建工单
        FsButtonGhost(
            if (expanded) "收起新建工单" else "新建工单",
            { expanded = !expanded },
            Modifier.fillMaxWidth(),
        )
        if (expanded) {
            SupportTicketFormSection(
                category = category,
                onCategorySelect = {
                    category = it
                    itemType = null
                },
                priority = priority,
                onPrioritySelect = { priority = it },
                itemType = itemType,
                onItemTypeToggle = { itemType = if (itemType == it) null else it },
                impactScope = impactScope,
                onImpactScopeToggle = { impactScope = if (impactScope == it) null else it },
                continueState = continueState,
                onContinueStateToggle = { continueState = if (continueState == it) null else it },
                title = title,
                onTitleChange = { title = it },
                description = description,
                onDescriptionChange = { description = it },
                isSubmitting = submitting,
                onSubmit = {
                    submitting = true
                    val facts = buildString {
                        // Builds facts from the trimmed description plus one tagged line per
                        // chosen option. For example, " 扫码失败 " with only the impact "仅本单" gives
                        // "扫码失败\n[影响范围] 仅本单".
                        append(description.trim())
                        itemType?.let { append("\n[事项类型] $it") }
                        impactScope?.let { append("\n[影响范围] $it") }
                        continueState?.let { append("\n[当前状态] $it") }
                    }
                    scope.launch {
                        // The title is trimmed, and priority is sent as its code, not its label.
                        TicketStore.create(
                            locator.api,
                            CreateTicketRequest(
                                subjectId = subjectId,
                                category = category,
                                priority = priority,
                                title = title.trim(),
                                description = facts,
                            ),
                        )
                            .onSuccess {
                                // Only the free text and optional picks are cleared. Category and
                                // priority keep their values for the next ticket, and the form
                                // collapses.
                                title = ""
                                description = ""
                                itemType = null
                                impactScope = null
                                continueState = null
                                expanded = false
                                toast("工单已提交，可在上方查看进度")
                            }
                            .onFailure {
                                // 登录失效时提示重新登录，其余显示错误信息。
                                val msg = when ((it as? ApiError)?.code) {
                                    "UNAUTHORIZED" -> "登录已过期，请重新登录后提交"
                                    else -> it.message ?: "提交失败，请稍后重试"
                                }
                                // Failures that are not ApiError have no code and fall through to
                                // their message or the default text.
                                toast(msg)
                            }
                        // Cleared after either outcome so the form can be submitted again.
                        submitting = false
                    }
                },
            )
        }
    }
}
