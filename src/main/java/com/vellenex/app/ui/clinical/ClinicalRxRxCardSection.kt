/*
 * Renders one prescription as a collapsible Compose card. RxCard reads the Prescription and
 * caller-owned state (expanded, externalPhase, order) and only forwards taps to the callbacks; it
 * never changes that state itself. The always-visible part maps validity, source verification,
 * pharmacy review and quota lock to chips, shows a date strip tinted by isExpired, and shows the
 * doctor, amount, id and whitelist lines. When expanded, the card shows either the fixed-width
 * item table built from ItemRow and ItemCell or a notice, then hands off to the allocation,
 * returned and purchase sections.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.PharmaWhitelist
import com.vellenex.app.data.clinical.RxStatusContract
import com.vellenex.app.data.medical.ClinicalRxOrder
import com.vellenex.app.data.mock.ClinicalValidity
import com.vellenex.app.data.mock.PharmacyReviewStatus
import com.vellenex.app.data.mock.Prescription
import com.vellenex.app.data.mock.RxSource
import com.vellenex.app.data.mock.TcmItem
import com.vellenex.app.data.mock.VerificationStatus

import java.util.Locale

/** 折分显示：整元不带小数（¥86），否则两位小数（¥8.50） */
fun rxFen2yuan(fen: Int): String =
    if (fen % 100 == 0) "¥${fen / 100}" else "¥" + String.format(Locale.US, "%.2f", fen / 100.0)

/**
 * The header row and each ItemRow use these same widths in the same order, so the columns line up.
 * Their sum, 448dp, is the divider width used inside the scrolled table.
 */
private val RX_COL_NAME = 96.dp
private val RX_COL_PROCESS = 64.dp
private val RX_COL_DOSE = 56.dp
private val RX_COL_COUNT = 48.dp
private val RX_COL_SPECIAL = 88.dp
private val RX_COL_USAGE = 96.dp
// = 96+64+56+48+88+96（仅内容宽度，内边距不计入，故需横滑）
private val RX_TABLE_WIDTH = 448.dp

/**
 * Every interaction is hoisted: the chevron calls onToggle, the verify link calls onVerify, and
 * the remaining callbacks are passed straight to the child sections, so the caller decides what
 * changes.
 */
@Composable
internal fun RxCard(
    rx: Prescription,
    expanded: Boolean,
    externalPhase: String,
    order: ClinicalRxOrder?,
    onToggle: () -> Unit,
    onExternalPhase: (String) -> Unit,
    onOrder: () -> Unit,
    onBuy: () -> Unit,
    onResubmit: () -> Unit,
    onVerify: () -> Unit,
) {
    // Only the Returned status shows the resubmit card below; Rejected is coloured as a risk chip
    // but does not set this flag.
    val rejected = rx.pharmacyReviewStatus == PharmacyReviewStatus.Returned
    // Computed once per composition, then reused for the date strip styling, its warning text and
    // the purchase entry.
    val expired = rx.isExpired()

    FsSectionCard(
        title = "${rx.id} · ${rx.source.label}",
        trailing = {
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .clickable { onToggle() },
                contentAlignment = Alignment.Center,
            ) {
                // The same arrow is turned 180 degrees when expanded, and its content description
                // switches between the collapse and expand wording.
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = if (expanded) "收起" else "展开",
                    modifier = Modifier
                        .size(18.dp)
                        .rotate(if (expanded) 180f else 0f),
                    tint = FsTheme.colors.inkA(0.45f),
                )
            }
        },
    ) {
        // 头部 chips：FlowRow 自动折行，窄屏也不撑爆
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // These `when` expressions have no else branch, so adding an enum constant stops the
            // build until it gets a label and tone here.
            FsStatusChip(
                label = when (rx.clinicalValidity) {
                    ClinicalValidity.Valid -> "有效性：有效"
                    ClinicalValidity.Reviewing -> "有效性：核验中"
                    ClinicalValidity.Invalid -> "有效性：无效"
                },
                tone = when (rx.clinicalValidity) {
                    ClinicalValidity.Valid -> FsTone.Jade
                    ClinicalValidity.Reviewing -> FsTone.Gold
                    ClinicalValidity.Invalid -> FsTone.Risk
                },
            )
            FsStatusChip(
                label = when (rx.verificationStatus) {
                    // NotApplicable means the prescription is the institution's own electronic
                    // one, so it gets a neutral tone rather than a success tone.
                    VerificationStatus.NotApplicable -> "来源核验：本机构电子"
                    VerificationStatus.Pending -> "来源核验：待核验"
                    VerificationStatus.Verified -> "来源核验：已确认"
                },
                tone = when (rx.verificationStatus) {
                    VerificationStatus.NotApplicable -> FsTone.Neutral
                    VerificationStatus.Pending -> FsTone.Gold
                    VerificationStatus.Verified -> FsTone.Jade
                },
            )
            // The label comes from the shared RxStatusContract, but the tone is picked locally;
            // Returned and Rejected both fall to Risk.
            FsStatusChip(
                label = RxStatusContract.chipLabelOf(rx.pharmacyReviewStatus),
                tone = when (rx.pharmacyReviewStatus) {
                    // 已审核通过 = 药房侧的肯定态（走成功绿）
                    PharmacyReviewStatus.Approved -> FsTone.Jade
                    PharmacyReviewStatus.Pending -> FsTone.Gold
                    PharmacyReviewStatus.Returned -> FsTone.Risk
                    PharmacyReviewStatus.Rejected -> FsTone.Risk
                },
            )
            // Any positive lock count is shown with an Info tone, for example locked = 3 gives
            // "额度：已锁 3"; zero or a negative value reads as unlocked in Neutral.
            val locked = rx.allocation.locked
            FsStatusChip(
                label = if (locked > 0) "额度：已锁 $locked" else "额度：未锁定",
                tone = if (locked > 0) FsTone.Info else FsTone.Neutral,
            )
        }

        // 开具时间 / 有效期（行首小图标 + 文字，核验前为占位）
        val hasDates = rx.issuedAt != null || rx.validUntil != null
        // The border is always drawn but is transparent when not expired, so the strip keeps the
        // same size in both states.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(
                    if (expired) FsTheme.colors.goldSoft.copy(alpha = 0.8f) else FsTheme.colors.cardAlt,
                )
                .border(
                    width = 1.dp,
                    color = if (expired) FsTheme.colors.gold.copy(alpha = 0.4f) else Color.Transparent,
                    shape = RoundedCornerShape(FsTheme.shape.chip),
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(verticalAlignment = Alignment.Top) {
                Icon(
                    imageVector = Icons.Default.DateRange,
                    contentDescription = null,
                    modifier = Modifier
                        .size(12.dp)
                        .padding(top = 1.dp),
                    tint = if (expired) FsTheme.colors.goldDeep else FsTheme.colors.inkA(0.45f),
                )
                Spacer(Modifier.width(8.dp))
                // A missing issuedAt or validUntil prints "—", for example when only issuedAt is
                // set. The expiry sentence can only appear in this branch, because isExpired needs
                // a validUntil.
                val timeText = if (hasDates) {
                    "开具时间 ${rx.issuedAt ?: "—"} · 有效至 ${rx.validUntil ?: "—"}" +
                        if (expired) " · 已过有效期，不可进入购买，须由医师重新开具" else ""
                } else {
                    "开具时间 / 有效至：待来源核验完成后记录（有效处方）"
                }
                Text(
                    text = timeText,
                    color = if (expired) FsTheme.colors.goldDeep else FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
        }

        // 医师 · 签署时间 · 金额（未签署时回显“未签署”）
        Text(
            text = "医师：${rx.doctorName}" +
                (if (rx.signedAt == null) " · 未签署（核验中）" else " · 签署 ${rx.signedAt}") +
                (
                    if (rx.amountFen > 0) " · 金额 ${rxFen2yuan(rx.amountFen)}（审方通过后计价确认）"
                    else " · 金额待药师核价"
                ),
            modifier = Modifier.padding(top = 2.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        // 处方编号 · 患者侧审方状态
        Text(
            text = "rx_id=${rx.id} · ${RxStatusContract.patientLabelOf(rx.pharmacyReviewStatus)}" +
                "（与医生/药师端同源）",
            modifier = Modifier.padding(top = 2.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )

        // 品规名企引用：仅处方内引用展示，不进购物车
        val premium = PharmaWhitelist.matchesForNames(rx.tcmItems.map { it.name })
        // Names of all items are matched against PharmaWhitelist. With no match both lines are
        // skipped; several matches are joined with "；".
        if (premium.isNotEmpty()) {
            Text(
                text = "名企引用：${premium.joinToString("；") { "${it.brandName} · ${it.manufacturer}" }}",
                modifier = Modifier.padding(top = 2.dp),
                color = FsTheme.colors.brand,
                style = FsTheme.type.captionXs,
            )
            Text(
                text = "名企规格仅作处方引用展示，不进商城购物车。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }

        // 电子签名验证入口：非阻塞，核验中也可点
        Text(
            text = "查验电子签名",
            modifier = Modifier
                .padding(top = 4.dp)
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .clickable { onVerify() }
                .padding(horizontal = 2.dp, vertical = 2.dp),
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs,
        )

        // Everything below is composed only while expanded. A collapsed card still shows the
        // chips, dates, doctor line and verify link.
        if (expanded) {
            // 药味/剂量回显仅允许在已签署 && 来源非 Pending 时出现（核验前不展示药味/剂量/用法）
            val showItems = !rx.signedAt.isNullOrBlank() &&
                rx.verificationStatus != VerificationStatus.Pending
            // A blank signedAt counts as unsigned here, and Pending verification hides items while
            // both NotApplicable and Verified allow them.
            if (showItems) {
                // 整表一次横向滚动
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .border(
                            width = 1.dp,
                            color = FsTheme.colors.hairline,
                            shape = RoundedCornerShape(FsTheme.shape.card),
                        ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The scroll is on the Column, so the header and every row scroll together as
                    // one table. The outer Box clips and borders the visible window.
                    Column(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                    ) {
                        Row(
                            modifier = Modifier
                                .background(FsTheme.colors.cardAlt)
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            ItemCell("标准名称", RX_COL_NAME, FontWeight.Medium, FsTheme.colors.inkA(0.45f))
                            ItemCell("炮制", RX_COL_PROCESS, FontWeight.Medium, FsTheme.colors.inkA(0.45f))
                            ItemCell("每剂", RX_COL_DOSE, FontWeight.Medium, FsTheme.colors.inkA(0.45f))
                            ItemCell("剂数", RX_COL_COUNT, FontWeight.Medium, FsTheme.colors.inkA(0.45f))
                            ItemCell("特殊处理", RX_COL_SPECIAL, FontWeight.Medium, FsTheme.colors.inkA(0.45f))
                            ItemCell("用法", RX_COL_USAGE, FontWeight.Medium, FsTheme.colors.inkA(0.45f))
                        }
                        // A divider goes before every row except the first, so three items give
                        // two dividers. Its width is the column sum, without the row padding.
                        rx.tcmItems.forEachIndexed { index, item ->
                            if (index > 0) {
                                HorizontalDivider(
                                    modifier = Modifier.width(RX_TABLE_WIDTH),
                                    thickness = 1.dp,
                                    color = FsTheme.colors.divider,
                                )
                            }
                            ItemRow(item)
                        }
                    }
                }

                // This disclaimer appears only together with the item table.
                Text(
                    text = "模板方/经典方仅为医师参考知识，不是可直接出售给所有用户的固定套餐；缺货/替代/剂量疑问一律退回专业流程，不按库存自动改方。",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            } else {
                // An unsigned prescription takes precedence over pending verification when
                // choosing which reason to show.
                FsNoticeBar(
                    message = if (rx.signedAt.isNullOrBlank()) {
                        "本处方尚未由医师签署：不展示药味、剂量与用法；签署后按处方原文只读展示。"
                    } else {
                        "本处方待来源核验：核验通过前不展示药味、剂量与用法。"
                    },
                    tone = FsTone.Gold,
                )
            }

            // 外部纸质处方：来源核验流程演示
            if (rx.source == RxSource.ExternalPaper) {
                // The phase string and its setter are owned by the caller, so the demo's progress
                // survives collapsing the card only if the caller keeps it.
                ExternalVerifyDemo(externalPhase, onExternalPhase)
            }

            // The allocation card shows for every expanded card; the purchase entry gets the
            // nullable order and the expiry flag so it can gate buying itself.
            RxAllocationCard(rx.allocation)
            if (rejected) RxReturnedCard(rx.reviewNote, onResubmit)
            RxPurchaseEntry(rx, order, expired, onOrder, onBuy)
        }
    }
}

/**
 * The cells follow the header's order and widths; the divider between rows is added by the
 * caller's loop, not here.
 */
@Composable
private fun ItemRow(item: TcmItem) {
    // 行与行之间由 Column 内加 HorizontalDivider 实现
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        ItemCell(item.name, RX_COL_NAME, FontWeight.Medium, FsTheme.colors.inkA(0.8f))
        ItemCell(item.processing, RX_COL_PROCESS, FontWeight.Normal, FsTheme.colors.inkA(0.8f))
        // Dose and unit are joined without a space, so dosePerDose 10 with unit "g" shows "10g".
        ItemCell("${item.dosePerDose}${item.unit}", RX_COL_DOSE, FontWeight.Normal, FsTheme.colors.inkA(0.8f))
        ItemCell("${item.doses}", RX_COL_COUNT, FontWeight.Normal, FsTheme.colors.inkA(0.8f))
        // A null special shows "—" in muted ink; any value is drawn medium weight in goldDeep so
        // it stands out.
        ItemCell(
            text = item.special ?: "—",
            width = RX_COL_SPECIAL,
            weight = if (item.special != null) FontWeight.Medium else FontWeight.Normal,
            color = if (item.special != null) FsTheme.colors.goldDeep else FsTheme.colors.inkA(0.45f),
        )
        ItemCell(item.usage, RX_COL_USAGE, FontWeight.Normal, FsTheme.colors.inkA(0.65f))
    }
}

/**
 * Each cell has a fixed width, so long text wraps inside its column instead of pushing later
 * columns right. The rows' Top alignment keeps the wrapped cells level at their tops.
 */
@Composable
private fun ItemCell(
    text: String,
    width: Dp,
    weight: FontWeight,
    color: Color,
) {
    Text(
        text = text,
        modifier = Modifier.width(width),
        color = color,
        style = FsTheme.type.captionXs.copy(fontWeight = weight),
    )
}

/**
 * A prescription is expired once its validUntil date (yyyy-MM-dd, any time part ignored) lies
 * before today. With no validUntil, or one that does not parse, it is not expired.
 */
private fun Prescription.isExpired(): Boolean {
    // Only the first ten characters are kept, so a value with a time suffix is compared by its
    // date part alone.
    val until = validUntil?.take(10) ?: return false
    // A parse failure becomes null, and such a prescription is treated as not expired rather than
    // blocked.
    val date = runCatching { java.time.LocalDate.parse(until) }.getOrNull() ?: return false
    // The check is strictly before today, so a prescription whose last valid day is today is still
    // usable. "Today" comes from the device's default time zone.
    return date.isBefore(java.time.LocalDate.now())
}
