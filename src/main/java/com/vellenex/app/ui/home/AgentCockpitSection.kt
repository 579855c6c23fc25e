/*
 * Builds the home-screen chronic-care panel entirely from values the caller passes in. It shows a
 * status header, a summary card, a toggle that reveals a 3×3 map of eight role tiles around a
 * central hub, and a bottom sheet with the tapped tile's details. AgentCockpitSection derives each
 * tile's output text, accent colour and route from its parameters. AgentNetworkMap draws connector
 * lines on a Canvas beneath a grid of AgentNetworkNode cells. Two remembered values are shared:
 * showAgents decides whether the map is composed, and detail holds the tapped tile that opens the
 * sheet. Routes leave this code only through onNavigate.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.R
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.domain.SampleEntity

/**
 * 首页慢病管理区：进度概览、可展开的协同角色网络，以及点开节点后的详情弹窗。
 */

/** 协同节点：编号、名称、职责与输入、本轮输出、强调色、跳转路由、处理过程 */
private data class AgentTile(
    val id: String,
    val name: String,
    val responsibility: String,
    /** 本轮输出，节点上和弹窗里都会显示 */
    val output: String,
    val accent: Color,
    /** 点击“查看相关入口”后跳转的路由 */
    val route: String,
    val processing: String,
)

/**
 * Apart from the two remembered flags, the section holds no state: every count is formatted
 * straight into display strings without clamping, so zero or negative values show as given.
 */
@Composable
fun AgentCockpitSection(
    live: Map<String, List<SampleEntity>>,
    deviceSub: String?,
    deviceConnected: Boolean,
    dmsDays: Int,
    dmsActive: Int,
    dmsTotal: Int,
    verdict: String,
    confidence: String,
    tasksDone: Int,
    tasksTotal: Int,
    referralRequired: Boolean,
    openTasks: Int,
    routingState: String,
    chronicConfirmed: Int,
    chronicPrimary: String?,
    caredOn: Int,
    myServices: Int,
    memberRecords: Int,
    onNavigate: (String) -> Unit,
) {
    /**
     * A null value keeps the sheet hidden, and a tile set here by the map's onSelect opens it;
     * plain remember keeps the choice across recompositions only.
     */
    var detail by remember { mutableStateOf<AgentTile?>(null) }
    /**
     * Starts false, so the network map is not composed until the toggle row is tapped.
     */
    var showAgents by remember { mutableStateOf(false) }
    val background = Color(0xFF0B1112)
    val panel = Color(0xFF121B1D)
    val ink = Color(0xFFE7F0ED)
    val muted = Color(0xFF8DA19C)
    val accent = Color(0xFF70E1C0)
    val blue = Color(0xFF67D9E8)
    val amber = Color(0xFFE9C879)
    val coral = Color(0xFFFF7891)

    // 路由状态处于“可选择”时，显示主关注方向或已确认候选数
    val chronicStatus = when {
        // The test is a substring match, so any routing text containing this phrase qualifies. A
        // non-null chronicPrimary wins over the count: with no primary and chronicConfirmed = 3
        // the tile reads "3 个已确认方向待选". Any other routing state is shown as its raw text.
        routingState.contains("可选择") ->
            if (chronicPrimary != null) "主关注 · $chronicPrimary"
            else if (chronicConfirmed == 0) "无已确认候选" else "$chronicConfirmed 个已确认方向待选"
        else -> routingState
    }

    /**
     * List order is significant: AgentNetworkMap reads tiles by index 0–7 for both canvas points
     * and grid cells. Accents and routes follow the inputs: with referralRequired true, tiles 03
     * and 05 turn coral and 05 routes to the referral page. Tile 01 goes amber when dmsDays is not
     * positive, and tile 04 goes amber when routingState contains "等待" or "关闭".
     */
    val tiles = listOf(
        AgentTile("01", "多维感知", "戒指 · 档案 · 本人记录",
            if (deviceConnected) "$dmsDays 天 · $dmsTotal/14 项" else "戒指未连接 · 读取已存记录",
            if (dmsDays > 0) accent else amber, "app/data",
            "筛选当前主体与设备样本，区分实测和厂商推算。"),
        AgentTile("02", "资料辨析", "情绪 · 饮食 · 作息 · 体征", "$dmsActive/4 类资料", blue, "app/steady/hdeb",
            "按记录来源归类并显示覆盖；不把‘有记录’等同证据充分。"),
        AgentTile("03", "稳态判定", "整体状态 · 观察范围 · 可信度", "$verdict · $confidence", if (referralRequired) coral else accent, "app/transparency",
            "读取整体快照、观察窗口和数据质量，输出当前状态及边界。"),
        AgentTile("04", "病种路由", "失序后从已确认方向选择", chronicStatus, if (!routingState.contains("等待") && !routingState.contains("关闭")) blue else amber, "app/conditions",
            "仅整体失序且本人确认关注方向后开放选择，不默认指定病种。"),
        AgentTile("05", "风险守护", "红旗与专业升级", if (referralRequired) "优先专业评估" else "按规则复核", if (referralRequired) coral else accent, if (referralRequired) "app/referral" else "app/transparency",
            "检查已触发的安全信号并衔接专业评估；未触发不代表无风险。"),
        AgentTile("06", "行动 / 复盘", "任务来源 · 去重 · 执行反馈",
            if (openTasks > 0) "$tasksDone/$tasksTotal 完成 · $openTasks 待复盘" else "$tasksDone/$tasksTotal 项已记录",
            amber, "app/tasks",
            "汇总现有任务与本人执行记录；完成记录不代表健康改善。"),
        AgentTile("07", "医 · 履约", "机构服务 · 预约 · 复诊",
            if (caredOn > 0) "$caredOn 项待推进 · $myServices 项服务" else "$myServices 项服务记录",
            blue, "app/clinical",
            "读取医疗申请与服务进度；实际评估和诊疗由持证机构提供。"),
        AgentTile("08", "养 · 履约", "会员 · 用品 · 交付 · 售后", "$memberRecords 项记录", accent, "app/member/center",
            "读取会员、用品交付与售后记录，不替代诊疗。"),
    )
    /**
     * The hub is kept out of tiles, so the canvas draws no line or dot for it; it opens only from
     * the centre cell, and its longer sentences appear in the sheet.
     */
    val hub = AgentTile("00", "宁和苑 SI 总控", "整合当前主体的戒指样本、资料、任务和服务状态。", "资料、风险与今日行动统一核对；不自动诊断或开方。", accent, "app/assistant", "按整体快照评估→核对安全门控→决定是否开放关注方向→生成下一步入口。")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(background)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The green dot and the online text share the accent colour; when disconnected, the text
        // falls back to amber with the same wording tile 01 uses.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(10.dp).clip(CircleShape).background(accent))
            Text("慢病管理进度", color = accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 8.dp).weight(1f))
            Text(
                if (deviceConnected) "戒指在线" else "戒指未连接 · 读取已存记录",
                color = if (deviceConnected) accent else amber,
                fontSize = 12.sp,
            )
        }

        Column {
            Text("自管与服务协同", color = ink, fontSize = 19.sp, fontWeight = FontWeight.SemiBold)
            // These are the same counts shown on tile 02 and in tile 06's fallback text, so the
            // subtitle and the map stay consistent.
            Text("$dmsActive/4 类资料 · $tasksDone/$tasksTotal 项行动", color = muted, fontSize = 12.sp, modifier = Modifier.padding(top = 3.dp))
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(15.dp))
                .background(Color(0xFF152322))
                .padding(13.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("本轮总览", color = accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
            Text(
                "根据你的资料、执行记录与安全提示，整理出下一步。",
                color = ink,
                fontSize = 13.sp,
                lineHeight = 19.sp,
                modifier = Modifier.padding(top = 7.dp),
            )
            Text(
                "关注方向由你本人确认；有安全风险时先处理风险。",
                color = accent,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                modifier = Modifier.padding(top = 7.dp),
            )
        }

        // The whole row is the toggle: each tap flips showAgents, and the trailing label switches
        // between collapse and expand.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(panel)
                .clickable { showAgents = !showAgents }
                .padding(horizontal = 12.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text("协同角色", color = muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                Text("AI 总控与各服务环节状态", color = muted, fontSize = 12.sp, maxLines = 1)
            }
            Text(if (showAgents) "收起" else "展开", color = accent, fontSize = 12.sp)
        }
        // The map exists only while expanded; selecting a node or the hub stores that tile in
        // detail, which the sheet below observes.
        if (showAgents) AgentNetworkMap(tiles, hub, panel, ink, muted) { detail = it }

        // Always navigates to the data route, the same one tile 01 uses.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF0E1516))
                .clickable { onNavigate("app/data") }
                .padding(horizontal = 12.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("查看完整资料与指标", color = ink.copy(alpha = 0.82f), fontSize = 12.sp, modifier = Modifier.weight(1f))
            Text("›", color = accent, fontSize = 18.sp)
        }
    }

    // 节点详情弹窗：职责与输入、处理过程、本轮输出，以及跳转入口。
    val selected = detail
    /**
     * Copying the delegated var into a local val lets the null check below smart-cast it.
     * Visibility comes from selected != null, and dismissing the sheet clears detail.
     */
    FsBottomSheet(selected != null, { detail = null }, selected?.name) {
        if (selected != null) {
            Text("职责与输入", color = ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
            Text(selected.responsibility, color = muted, style = FsTheme.type.bodySm)
            Text("处理过程", color = ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
            Text(selected.processing, color = muted, style = FsTheme.type.bodySm)
            Text("本轮输出", color = ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
            // Output is always drawn in the tile's accent here, whereas the node on the map greys
            // out waiting or disconnected text.
            Text(selected.output, color = selected.accent, style = FsTheme.type.bodySm)
            Text(
                "状态来自当前数据与业务记录；不代表独立模型实时运行或医学诊断。",
                color = muted, style = FsTheme.type.captionXs,
            )
            // detail is cleared before onNavigate so the sheet is closed when the route changes.
            FsButtonPrimary(
                "查看相关入口", { detail = null; onNavigate(selected.route) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Needs exactly eight tiles: fewer makes the grid's fixed indexes fail, and more makes the canvas
 * run past its eight points. The height is fixed at 252dp, and the Canvas and grid overlap in the
 * same box.
 */
@Composable
private fun AgentNetworkMap(
    tiles: List<AgentTile>,
    hub: AgentTile,
    tint: Color,
    ink: Color,
    muted: Color,
    onSelect: (AgentTile) -> Unit,
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(252.dp),
    ) {
        val dotColor = Color(0xFF63B9C7)
        // 从中心向 8 个节点位置连线，并在节点位置画小圆点
        Canvas(Modifier.fillMaxSize()) {
            // Each point sits at 1/6, 1/2 or 5/6 of the width and height, the centres of a 3×3
            // grid if the 3dp gaps are ignored. For a 360px width, x falls at 60, 180 and 300.
            val center = Offset(size.width / 2f, size.height / 2f)
            val points = listOf(
                Offset(size.width / 6f, size.height / 6f),
                Offset(size.width / 2f, size.height / 6f),
                Offset(size.width * 5f / 6f, size.height / 6f),
                Offset(size.width / 6f, size.height / 2f),
                Offset(size.width * 5f / 6f, size.height / 2f),
                Offset(size.width / 6f, size.height * 5f / 6f),
                Offset(size.width / 2f, size.height * 5f / 6f),
                Offset(size.width * 5f / 6f, size.height * 5f / 6f),
            )
            // Each line uses its tile's accent at 34% alpha, and a faint dot marks the line's
            // outer end.
            tiles.forEachIndexed { index, tile ->
                drawLine(
                    color = tile.accent.copy(alpha = 0.34f),
                    start = center,
                    end = points[index],
                    strokeWidth = 1.dp.toPx(),
                )
                drawCircle(
                    color = dotColor.copy(alpha = 0.38f),
                    radius = 2.dp.toPx(),
                    center = points[index],
                )
            }
            // Drawn after the lines, this disc covers their inner ends; it matches the hub cell's
            // background colour.
            drawCircle(
                color = Color(0xFF183B3A),
                radius = 35.dp.toPx(),
                center = center,
            )
        }
        // 3×3 网格：中间为总控，四周为 8 个协同节点
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // Three rows weighted equally share the 252dp height, minus the two 3dp gaps.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.Top,
            ) {
                AgentNetworkNode(tiles[0], tint, ink, muted, Modifier.weight(1f), onSelect)
                AgentNetworkNode(tiles[1], tint, ink, muted, Modifier.weight(1f), onSelect)
                AgentNetworkNode(tiles[2], tint, ink, muted, Modifier.weight(1f), onSelect)
            }
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.Top,
            ) {
                AgentNetworkNode(tiles[3], tint, ink, muted, Modifier.weight(1f), onSelect)
                // CircleShape rounds by half the shorter side, so a cell that is not square
                // becomes a pill shape rather than a circle. Tapping it sends the hub tile.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .clip(CircleShape)
                        .background(Color(0xFF183B3A))
                        .clickable { onSelect(hub) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Image(
                        painter = painterResource(R.drawable.logo_mark),
                        contentDescription = "宁和苑",
                        modifier = Modifier.size(26.dp),
                    )
                    Text("宁和苑 SI", color = ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                    Text("总控", color = Color(0xFF70E1C0), fontSize = 12.sp, textAlign = TextAlign.Center)
                }
                AgentNetworkNode(tiles[4], tint, ink, muted, Modifier.weight(1f), onSelect)
            }
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The bottom row puts tiles[6] on the left, tiles[5] in the middle and tiles[7] on
                // the right.
                AgentNetworkNode(tiles[6], tint, ink, muted, Modifier.weight(1f), onSelect)
                AgentNetworkNode(tiles[5], tint, ink, muted, Modifier.weight(1f), onSelect)
                AgentNetworkNode(tiles[7], tint, ink, muted, Modifier.weight(1f), onSelect)
            }
        }
    }
}

/**
 * Renders one tile as a tappable card: a coloured id, the name on one line, and the output on up
 * to two lines.
 */
@Composable
private fun AgentNetworkNode(
    tile: AgentTile,
    tint: Color,
    ink: Color,
    muted: Color,
    modifier: Modifier,
    onSelect: (AgentTile) -> Unit,
) {
    // At 0.97 alpha, the panel tint almost fully hides the canvas lines behind the card.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(11.dp))
            .background(tint.copy(alpha = 0.97f))
            .clickable { onSelect(tile) }
            .padding(horizontal = 4.dp, vertical = 5.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(5.dp).clip(CircleShape).background(tile.accent))
            Text(tile.id, color = tile.accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        // Without an overflow setting, a long name is clipped at one line rather than ellipsized.
        Text(
            tile.name,
            color = ink,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
        // Outputs containing "等待" or "未连接" are greyed out. For example, a disconnected tile 01
        // reads "戒指未连接 · 读取已存记录" in muted grey despite its amber accent. Any other text keeps the
        // accent and is cut with an ellipsis after two lines.
        Text(
            tile.output,
            color = if (tile.output.contains("等待") || tile.output.contains("未连接")) muted else tile.accent,
            fontSize = 12.sp,
            lineHeight = 14.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
