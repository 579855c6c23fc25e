/*
 * Turns a sample's JSON extra data into a SleepStageBreakdown, reading each number through
 * null-tolerant helpers, and Java callers see these functions on the class SleepStageBreakdownKt.
 */
@file:JvmName("SleepStageBreakdownKt")

package com.vellenex.app.domain

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Instant

/**
 * Parses stage-level sleep data from a sample's extraJson.
 *
 * Returns null when extraJson is missing, contains none of the sleep keys,
 * or cannot be parsed.
 */
fun SampleEntity.sleepBreakdown(): SleepStageBreakdown? {
    val json = extraJson ?: return null
    return runCatching {
        val root = JsonParser.parseString(json).asJsonObject
        // totalMinutes is left out of this list, so JSON holding only a total still yields null.
        val hasSleepMeta = listOf(
            "deepMinutes", "lightMinutes", "remMinutes", "awakeMinutes",
            "quality", "wakeCount", "sleepStart", "sleepEnd", "segments",
        ).any(root::has)
        if (!hasSleepMeta) return null

        // Without totalMinutes, the sample's own value converted by toInt is used as the total.
        SleepStageBreakdown(
            totalMinutes = root.intOrNull("totalMinutes") ?: value.toInt(),
            deepMinutes = root.intOrNull("deepMinutes"),
            lightMinutes = root.intOrNull("lightMinutes"),
            remMinutes = root.intOrNull("remMinutes"),
            awakeMinutes = root.intOrNull("awakeMinutes"),
            quality = root.intOrNull("quality"),
            wakeCount = root.intOrNull("wakeCount"),
            sleepStartMillis = root.longOrNull("sleepStart"),
            sleepEndMillis = root.longOrNull("sleepEnd"),
            segments = root.getAsJsonArray("segments")?.mapNotNull { elem ->
                val obj = elem.asJsonObject
                // A segment missing t, m or s, or holding JSON null there, is dropped; an element
                // that is not an object throws, making the whole result null.
                val t = obj.get("t")?.takeUnless { it.isJsonNull }?.asLong ?: return@mapNotNull null
                val m = obj.get("m")?.takeUnless { it.isJsonNull }?.asInt ?: return@mapNotNull null
                val s = obj.get("s")?.takeUnless { it.isJsonNull }?.asInt ?: return@mapNotNull null
                SleepSegment(Instant.ofEpochMilli(t), m, s)
            }.orEmpty(),
        )
    }.getOrNull()
}

/**
 * Absent keys and JSON null give null; a value that cannot be read as a number throws, which the
 * caller's runCatching turns into null.
 */
private fun JsonObject.intOrNull(key: String): Int? =
    get(key)?.takeUnless { it.isJsonNull }?.asInt

private fun JsonObject.longOrNull(key: String): Long? =
    get(key)?.takeUnless { it.isJsonNull }?.asLong
