/*
 * Shows a knowledge center that filters mock knowledge units and published chronic-care articles
 * by one shared search query and a category string, then picks which sections to lay out.
 * Remembered local state (query, kind, pathway, selected card, opened article, feedback ids)
 * drives two filtered lists, each recomputed through its remember keys. The category decides which
 * lists appear and whether the empty state shows. An opened article replaces the whole scaffold
 * with a detail view until back clears it. Opening an article or expanding a card records a read
 * in JourneyStore, tagged by whether a search is active.
 */
package com.vellenex.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsEmpty
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.archive.ArchiveFocusStore
import com.vellenex.app.data.content.ChronicKnowledge
import com.vellenex.app.data.content.ChronicKnowledgeArticle
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.MockContent
import kotlinx.coroutines.delay

/**
 * A-19 科普中心。
 *
 * 编排以下可复用组件：
 *  - [A19KnowledgeHeaderSection]（搜索 + 分类下拉）
 *  - [A19KnowledgeChronicListSection] / [A19LiteratureSection] / [A19KnowledgeUnitCardSection]
 *  - [A19ChronicArticleDetailSection]
 *  - [A19KnowledgeDeepLinkSection] / [A19KnowledgeFooterSection] / [A19SleepFoundationSection] / [A19TcmEcosystemSection]
 */
@Composable
fun A19KnowledgeScreen(
    onBack: () -> Unit,
    onOpen: (String) -> Unit,
) {
    val toast = LocalFsToast.current
    // Collected as state so each recordKnowledgeRead call below uses the subject that is current
    // at click time.
    val subjectId by SubjectSession.currentId.collectAsState()

    // ── 页面态 ──
    // 先显示加载态，320ms 后展示内容
    var loading by remember { mutableStateOf(true) }
    // Keyed on Unit, so it runs once per entry into composition and the flag flips only once; it
    // sits above the article early return, so opening an article does not restart it.
    LaunchedEffect(Unit) { delay(320L); loading = false }

    var query by remember { mutableStateOf("") }
    // 存在待查看的文献类别时直接落到"文献区"
    var kind by remember { mutableStateOf(if (ArchiveFocusStore.peekLiteratureKind() != null) "literature" else "all") }
    var selectedId by remember { mutableStateOf<String?>(null) }
    var pathway by remember { mutableStateOf("all") }
    var article by remember { mutableStateOf<ChronicKnowledgeArticle?>(null) }
    // 已记录理解反馈的单元 id
    val expandedIds = remember { mutableStateListOf<String>() }

    val units = MockContent.knowledgeUnits

    // Matching uses the trimmed text, so "  sleep " searches for "sleep" and a whitespace-only
    // query matches everything; the remember blocks still key on the raw query.
    val query2 = query.trim()
    // The category gate runs before the text match: "general" keeps only domain 总神层, "domain"
    // drops it, and any other kind keeps every unit. All text checks are plain substring contains.
    val unitMatches = remember(query, kind, units) {
        units.filter { item ->
            !((kind == "general" && item.domain != "总神层") ||
                (kind == "domain" && item.domain == "总神层")) &&
                (query2.isEmpty() ||
                    item.title.contains(query2) ||
                    item.summary.any { it.contains(query2) } ||
                    item.domain.contains(query2))
        }
    }
    // Keyed on query and pathway but not kind, so switching category reuses the last article list;
    // pathway "all" turns off the pathway filter.
    val articleMatches = remember(query, pathway) {
        ChronicKnowledge.published.filter { item ->
            (pathway == "all" || item.pathwayId == pathway) &&
                (query2.isEmpty() ||
                    item.title.contains(query2) ||
                    item.subtitle.contains(query2) ||
                    item.sections.any {
                        it.title.contains(query2) || it.body.any { b -> b.contains(query2) }
                    })
        }
    }
    // The kind string maps to visibility: "all" shows both lists, "chronic" only articles,
    // "general" and "domain" only units, "literature" neither. listCount adds only the visible
    // lists, so "all" with 2 articles and 0 units gives 2 and no empty state.
    val literatureOnly = kind == "literature"
    val showChronic = kind == "chronic" || kind == "all"
    val showUnits = !(kind == "chronic" || kind == "literature")
    val listCount = (if (showChronic) articleMatches.size else 0) + (if (showUnits) unitMatches.size else 0)

    // 文章详情为 overlay（不新增导航路由），拦截系统返回键回到列表
    BackHandler(enabled = article != null) { article = null }

    // Copied to a local val so the null check smart-casts; the delegated var cannot be smart-cast.
    val openedArticle = article
    if (openedArticle != null) {
        A19ChronicArticleDetailSection(
            article = openedArticle,
            onBack = { article = null },
        )
        // Returning here skips the scaffold, but everything remembered above stays in composition,
        // so query, kind and pathway survive the round trip to the detail view.
        return
    }

    FsScaffold(
        topBar = {
            A19KnowledgeHeaderSection(
                query = query,
                onQueryChange = { query = it },
                kind = kind,
                onKindChange = { kind = it },
                onBack = onBack,
            )
        },
        loading = loading,
        // 空结果态
        empty = if (!loading && !literatureOnly && listCount == 0)
            FsEmpty(
                title = "没有匹配的科普",
                hint = "换个关键词试试，或切换分类查看全部",
            )
        else null,
    ) {
        if (literatureOnly) {
            // 文献分类：只显示文献区
            A19LiteratureSection()
            A19KnowledgeFooterSection()
            // The literature branch ends the scaffold content early, so deep links, both lists,
            // the sleep and ecosystem sections are all skipped.
            return@FsScaffold
        }

        // 盘内深链行
        A19KnowledgeDeepLinkSection(onOpen)

        // ── 慢病课程列表 ──
        if (showChronic) {
            A19KnowledgeChronicListSection(
                articles = articleMatches,
                pathway = pathway,
                onPathwayChange = { pathway = it },
                onOpen = { item ->
                    JourneyStore.recordKnowledgeRead(subjectId, item.id, item.title, if (query.isBlank()) "科普中心" else "搜索")
                    article = item
                },
            )
        }

        // ── 科普单元卡片列表 ──
        if (showUnits) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                val sectionTitle = when (kind) {
                    "general" -> "理念科普"
                    "domain" -> "四类资料方法"
                    else -> "理念与方法"
                }
                Text(
                    text = "$sectionTitle（${unitMatches.size}）",
                    modifier = Modifier.weight(1f),
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.headingSm,
                )
                FsStatusChip("已审核 · 双人复核", tone = FsTone.Jade)
            }

            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.md)) {
                // selectedId holds one id, so at most one card's deep dive is open at a time.
                unitMatches.forEach { item ->
                    val deepDiveOpen = selectedId == item.id
                    val understood = item.id in expandedIds
                    A19KnowledgeUnitCardSection(
                        unit = item,
                        expanded = deepDiveOpen,
                        hasFeedback = understood,
                        onToggle = {
                            val open = selectedId != item.id
                            selectedId = if (open) item.id else null
                            if (open) JourneyStore.recordKnowledgeRead(subjectId, item.id, item.title, if (query.isBlank()) "科普中心" else "搜索")
                        },
                        onFeedback = {
                            expandedIds.add(item.id)
                            toast("已记录理解反馈")
                        },
                        onOpenTasks = { onOpen("app/tasks") },
                    )
                }
            }
        }

        // These trailing sections render for every non-literature category, even when both lists
        // are empty.
        A19SleepFoundationSection(onOpen)

        // ── 中医生态与页脚 ──
        A19TcmEcosystemSection(onOpen)
        A19KnowledgeFooterSection()
    }
}
