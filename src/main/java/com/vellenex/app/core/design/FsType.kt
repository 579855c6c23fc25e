package com.vellenex.app.core.design

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Text styles. Font sizes, line heights and letter spacing are in `sp`.
 */
object FsType {
    /** 11sp eyebrow with wide tracking */
    val eyebrow = TextStyle(
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 2.sp,
        lineHeight = 14.sp,
    )

    /** 30sp serif display */
    val display = TextStyle(
        fontSize = 30.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif,
        letterSpacing = 0.sp,
        lineHeight = 38.sp,
    )

    /** 26sp serif screen title */
    val displaySm = TextStyle(
        fontSize = 26.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Serif,
        letterSpacing = 0.sp,
        lineHeight = 32.sp,
    )

    /** Serif title style based on [displaySm]. */
    val serifTitle = displaySm.copy(fontFamily = FontFamily.Serif)

    /** 22sp metric with tabular figures */
    val metric = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        fontFeatureSettings = "tnum",
        lineHeight = 28.sp,
    )

    /** 19sp section heading */
    val heading = TextStyle(
        fontSize = 19.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 27.sp,
    )

    /** 16sp serif small heading */
    val headingSm = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Serif,
        lineHeight = 23.sp,
    )

    /** 15sp body */
    val body = TextStyle(
        fontSize = 15.sp,
        lineHeight = 24.sp,
    )

    /** 14sp medium-weight body */
    val bodySm = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 21.sp,
    )

    /** 14sp caption */
    val caption = TextStyle(
        fontSize = 14.sp,
        lineHeight = 20.sp,
    )

    /** 13sp small caption */
    val captionXs = TextStyle(
        fontSize = 13.sp,
        lineHeight = 19.sp,
    )

    /** 44sp hero number */
    val numericHero = TextStyle(
        fontSize = 44.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 50.sp,
    )

    /** 40sp extra-large number */
    val numericXl = TextStyle(
        fontSize = 40.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 46.sp,
    )

    /** 34sp large number */
    val numericLg = TextStyle(
        fontSize = 34.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 40.sp,
    )

    /** 28sp medium number */
    val numericMd = TextStyle(
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 34.sp,
    )

    /** 24sp small number */
    val numericSm = TextStyle(
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 30.sp,
    )

    /** 20sp compact number */
    val numericXs = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 26.sp,
    )

    /** 12sp monospace for codes and short labels */
    val monoSmall = TextStyle(
        fontSize = 12.sp,
        fontFamily = FontFamily.Monospace,
        lineHeight = 16.sp,
    )
}
