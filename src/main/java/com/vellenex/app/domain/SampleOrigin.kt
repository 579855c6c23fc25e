package com.vellenex.app.domain

/**
 * 样本来源。
 */
enum class SampleOrigin { REALTIME, SCHEDULED, NIGHT_SUMMARY }
