/*
 * Normalizes each sample, drops any that MetricSanity rejects and caches the rest tagged with
 * their quality. It then marks the device bound, stamps lastSyncAt and notifies the uploader.
 * Empty input, or input where every sample is rejected, returns before any store write.
 */
package com.vellenex.app.domain

import android.util.Log
import java.time.Instant

/**
 * 把样本批量入库：归一并判定合理区间，丢弃不可信记录，其余标注质量后缓存。
 */
internal suspend fun DeviceDomain.cacheSamples(vendor: String, mac: String, samples: List<Sample>) {
    if (samples.isEmpty()) return
    val accepted = samples.mapNotNull { sample ->
        val value         = MetricSanity.normalize(sample.metric, sample.value)
        // The check runs on the normalized value, so the verdict matches the value that is stored.
        val verdict       = MetricSanity.check(sample.metric, value)
        if (!verdict.accepted) {
            Log.w("AcmeBLE", "[sanity] 丢弃不可信记录 ${sample.metric.code}=${sample.value}（入库前）")
            null
        } else sample.copy(value = value, qualityCode = verdict.quality)
    }
    if (accepted.isEmpty()) return

    val userId     = subjectProvider()
    val record     = _devices.value.find { it.mac.equals(mac, true) }
    val boundSince = record?.boundSince?.toEpochMilli()

    store.cache(accepted.map {
        // Entities take the boundSince of the record read above.
        withProvenance(it, record, vendor).toEntity(vendor, mac, userId, boundSince)
    })
    // 收到样本即刷新同步时间
    store.touch(mac, System.currentTimeMillis(), BindState.BOUND)
    update(mac) { it.copy(lastSyncAt = Instant.now()) }
    uploader.onSamplesCached()
}
