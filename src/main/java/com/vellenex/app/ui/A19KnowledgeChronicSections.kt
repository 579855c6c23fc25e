/*
 * Builds three stateless composable sections for a knowledge screen: a header with a search field
 * and category tabs, a chronic-disease article list filtered by pathway tabs, and a detail view
 * for one article. The query, kind and pathway strings come from the caller, and changes go back
 * only through callbacks, so the caller must keep that state and filter the articles it passes in.
 * A tap in the list hands the article to onOpen, and the detail view leaves through onBack.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsPageHeader
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.data.content.ChronicKnowledgeArticle

/** 知识分类：全部 / 总神层通识 / 分域 / 慢病科普 / 文献。 */
private val A19_KINDS = listOf(
    "all" to "全部",
    "general" to "通识",
    "domain" to "分域",
    "chronic" to "慢病",
    "literature" to "文献",
)

/** 慢病路径筛选。 */
private val A19_PATHWAYS = listOf(
    "all" to "全部",
    "sleep" to "睡眠",
    "hypertension" to "血压",
    "glucose" to "血糖",
    "uric_acid" to "尿酸",
)

/** 顶栏：返回、标题、搜索框与分类切换。 */
@Composable
internal fun A19KnowledgeHeaderSection(
    query: String,
    onQueryChange: (String) -> Unit,
    kind: String,
    onKindChange: (String) -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        FsPageHeader(title = "知识与依据", onBack = onBack)
        Column(
            Modifier.padding(horizontal = FsTheme.space.pageH),
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        ) {
            FsField(value = query, onValueChange = onQueryChange, placeholder = "搜索标题、要点或领域")
            // selectedKey is matched against the first string of each A19_KINDS pair, such as
            // "general", while the second string is the visible label.
            FsSegmentedTabs(options = A19_KINDS, selectedKey = kind, onSelect = onKindChange)
        }
    }
}

/** 慢病科普文章列表，可按路径筛选；点按打开详情。 */
@Composable
internal fun A19KnowledgeChronicListSection(
    articles: List<ChronicKnowledgeArticle>,
    pathway: String,
    onPathwayChange: (String) -> Unit,
    onOpen: (ChronicKnowledgeArticle) -> Unit,
) {
    // The count is the size of the list as passed in, so it reflects whatever filtering the caller
    // has already applied, not a total.
    FsGroupLabel("慢病科普", "${articles.size} 篇 · 已审核发布")
    FsSegmentedTabs(options = A19_PATHWAYS, selectedKey = pathway, onSelect = onPathwayChange)
    FsSectionCard {
        // The empty notice sits inside the card, so the card still shows and the loop below draws
        // no rows.
        if (articles.isEmpty()) {
            Text("没有匹配的文章", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
        // Each row's click lambda captures its own article, so onOpen receives the tapped item.
        articles.forEach { a ->
            FsListRow(
                title = a.title,
                subtitle = "${a.subtitle} · 证据 ${a.evidenceLevel}",
                showChevron = true,
                onClick = { onOpen(a) },
            )
        }
    }
}

/** 文章详情（列表上的覆盖层）：各节正文、参考文献与审核信息。 */
@Composable
internal fun A19ChronicArticleDetailSection(
    article: ChronicKnowledgeArticle,
    onBack: () -> Unit,
) {
    FsScaffold(title = article.title, onBack = onBack) {
        Text(article.subtitle, style = FsTheme.type.bodySm, color = FsTheme.colors.inkA(0.65f))
        article.sections.forEach { s ->
            FsSectionCard(title = s.title) {
                s.body.forEach { line ->
                    Text(line, style = FsTheme.type.bodySm, color = FsTheme.colors.ink, modifier = Modifier.padding(top = dp4))
                }
            }
        }
        // The next-step card is left out when nextAction is empty or only whitespace.
        if (article.nextAction.isNotBlank()) {
            FsSectionCard(title = "下一步") {
                Text(article.nextAction, style = FsTheme.type.bodySm, color = FsTheme.colors.ink)
            }
        }
        // Unlike the next-step card, this card is always drawn, so an empty references list still
        // shows its title with no rows.
        FsSectionCard(title = "参考文献") {
            article.references.forEach { r ->
                Text("${r.title} · ${r.organization} ${r.year}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            }
        }
        // Evidence level, reviewer, review time and version are joined into one caption line with
        // "·" separators.
        Text(
            "证据 ${article.evidenceLevel} · 审核 ${article.reviewer} ${article.reviewedAt} · ${article.version}",
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.inkA(0.45f),
        )
        Text(article.reviewNote, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}

/**
 * A fixed 4 dp gap placed above each body line in the detail sections, built with the Dp
 * constructor.
 */
private val dp4 = androidx.compose.ui.unit.Dp(4f)
