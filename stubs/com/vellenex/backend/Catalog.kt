/*
 * Part of the backend stand-in (see BackendServer): what the operator publishes to it — the
 * catalog bundle served at catalog/version and catalog/bundle (read by CatalogStore through
 * HttpTransport), the member tiers, the merchant registry, cross-border positive list and catalog
 * (Services), and app releases for the version check. Nothing is
 * published until [publishBundle] / [loadFile] (the `vellenex.backend.catalog` setting of the
 * command-line start) or [publishRelease] is called; until then the catalog has version 0 and
 * no tiers, and the version check reports no newer release.
 */
package com.vellenex.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.vellenex.app.api.MemberTierDto
import java.io.File

class Catalog {
    class Release(val platform: String, val code: Int, val name: String, val notes: String, val url: String?, val force: Boolean, val date: String)

    @Volatile var version: Int = 0
        private set
    @Volatile var bundle: JsonObject? = null
        private set
    private val releases = ArrayList<Release>()

    /** Publishes a catalog bundle (the JSON CatalogStore decodes); each publish raises the version. */
    @Synchronized
    fun publishBundle(json: String) {
        val obj = JsonParser.parseString(json).asJsonObject
        version = maxOf(version + 1, obj.get("version")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0)
        obj.addProperty("version", version)
        bundle = obj
    }

    fun loadFile(path: String) = publishBundle(File(path).readText())

    @Synchronized
    fun publishRelease(platform: String, code: Int, name: String, notes: String, url: String? = null, force: Boolean = false) {
        releases += Release(platform, code, name, notes, url, force, Clock.today())
    }

    @Synchronized
    fun releases(platform: String): List<Release> = releases.filter { it.platform == platform }

    /** Member tiers: the bundle's "memberTiers" array. */
    fun memberTiers(): List<MemberTierDto> =
        bundle?.getAsJsonArray("memberTiers")?.map { gson.fromJson(it, MemberTierDto::class.java) }.orEmpty()

    /** Registry entries published with the bundle: its "merchants", "positiveList" and "crossBorderCatalog" arrays. */
    @Suppress("UNCHECKED_CAST")
    fun entries(key: String): List<Map<String, Any?>> =
        bundle?.getAsJsonArray(key)?.map { gson.fromJson(it, Map::class.java) as Map<String, Any?> }.orEmpty()
}
