/*
 * Holds one catalog snapshot (packages, chronic packages, mall products, pathways, diseases) in
 * Compose state, so any composable that reads it recomposes when it is replaced. attach reads the
 * disk cache once. refresh then asks the server for its catalog version and downloads the full
 * bundle only when the server is newer or the local packages are empty. A good bundle replaces the
 * snapshot and is written back to the cache. The getters above the lifecycle section derive views
 * from the current snapshot on every read, and all JSON passes through BundleDto so that nulls
 * left by Gson become empty values.
 */
package com.vellenex.app.data.catalog

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.vellenex.app.api.ApiClient
import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.ComponentKind
import com.vellenex.app.data.model.ItemStatus
import com.vellenex.app.data.model.PackageComponent
import com.vellenex.app.data.model.PackageTier
import com.vellenex.app.data.model.SkuItem
import com.vellenex.app.data.model.SkuOption
import com.vellenex.app.data.transport.FsResult
import com.vellenex.app.data.transport.HttpTransport
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 目录缓存：从服务端拉取 catalog/bundle，落盘缓存，并以 snapshot 形式提供套餐、商城与疾病目录数据。
 */
object CatalogStore {

    /**
     * Created inside the app's files directory. It stores the raw bundle JSON as the server sent
     * it, and attach decodes it again through BundleDto.
     */
    private const val CACHE_FILE = "catalog_cache_v1.json"

    /**
     * Stays null until attach runs, and while it is null persist writes nothing.
     */
    private var cacheFile: File? = null

    private val gson = Gson()

    /**
     * The public properties below read and write these state holders, so the UI observes snapshot,
     * loading and error changes.
     */
    private val snapshotState = mutableStateOf(CatalogSnapshot())
    private val loadingState = mutableStateOf(false)
    private val errorState = mutableStateOf<String?>(null)

    var snapshot: CatalogSnapshot
        get() = snapshotState.value
        private set(value) { snapshotState.value = value }

    var loading: Boolean
        get() = loadingState.value
        private set(value) { loadingState.value = value }

    var error: String?
        get() = errorState.value
        private set(value) { errorState.value = value }

    // ── 消费 API ──

    val isReady: Boolean get() = snapshot.version > 0 && snapshot.packages.isNotEmpty()

    /**
     * Sleep tiers are picked by the "pkg-sleep" id prefix. allCatalogTiers drops exactly these, so
     * each package lands in one list or the other, and sleep tiers never get SKUs attached.
     */
    val sleepTiers: List<PackageTier>
        get() = snapshot.packages.filter { it.id.startsWith("pkg-sleep") }

    /**
     * Filtering and SKU attachment run again on every read, not once per snapshot.
     */
    val catalogTiers: List<PackageTier>
        get() = allCatalogTiers()

    /**
     * Leaves out the "sleep" pathway and every "cond-" pathway; the latter are served by
     * diseaseCatalogPathways.
     */
    private val curatedPathways: List<MockFixtures.CatalogPathway>
        get() = snapshot.pathways.filter { it.key != "sleep" && !it.key.startsWith("cond-") }

    val catalogPathways: List<MockFixtures.CatalogPathway>
        get() = curatedPathways

    val diseaseCatalogPathways: List<MockFixtures.CatalogPathway>
        get() = snapshot.pathways.filter { it.key.startsWith("cond-") }

    val chronicPackages: List<MockFixtures.ChronicPackage>
        get() = snapshot.chronicPackages

    fun diseaseOf(id: String): CatalogDisease? = snapshot.diseases.firstOrNull { it.id == id }

    /**
     * A version of 0 means neither the cache nor the server has supplied a bundle yet.
     */
    val catalogVersionLabel: String
        get() = if (snapshot.version > 0) "目录 v${snapshot.version}" else "目录版本待同步"

    val mallProducts: List<MallProduct>
        get() = snapshot.products

    /**
     * Mock products appear only while the snapshot has none; mallFromServer tells callers which
     * source is showing.
     */
    val mallProductsOrFallback: List<MallProduct>
        get() = snapshot.products.ifEmpty { MockFixtures.mallProducts }

    val mallFromServer: Boolean
        get() = snapshot.products.isNotEmpty()

    fun catalogPathwayOf(key: String): MockFixtures.CatalogPathway? = snapshot.pathways.firstOrNull { it.key == key }

    /**
     * A pathway's explicit tierIds decide both membership and order. Without them, tiers are
     * matched by pathKey, and a tier with a blank pathKey is matched by its own id instead, e.g.
     * tier "abc" with blank pathKey belongs to path "abc".
     */
    fun catalogTiersOf(pathKey: String): List<PackageTier> {
        val tiers = catalogTiers
        val pathway = catalogPathwayOf(pathKey)
        if (pathway != null && pathway.tierIds.isNotEmpty()) {
            // Ids with no matching non-sleep tier are dropped silently.
            return pathway.tierIds.mapNotNull { id -> tiers.firstOrNull { it.id == id } }
        }
        return tiers.filter { (if (it.pathKey.isBlank()) it.id else it.pathKey) == pathKey }
    }

    fun catalogTierOf(id: String): PackageTier? = catalogTiers.firstOrNull { it.id == id }

    // ── 生命周期 ──

    fun attach(context: Context) {
        // Only the first call binds the file and loads the cache; later contexts are ignored.
        if (cacheFile != null) return
        val file = File(context.filesDir, CACHE_FILE)
        cacheFile = file
        if (!file.exists()) return
        // A read or parse failure is swallowed and the default empty snapshot (version 0) stays.
        runCatching {
            val dto = gson.fromJson(file.readText(), BundleDto::class.java)
            if (dto != null) snapshot = dto.toSnapshot()
        }
    }

    fun refresh(scope: CoroutineScope) {
        // Skips the call while a refresh is in flight; the flag is cleared only in the finally
        // block.
        if (refreshing) return
        refreshing = true
        loading = true
        scope.launch {
            try {
                val transport = HttpTransport(ApiClient)
                val verRes = transport.request("catalog/version")
                // Stays 0 if the request fails, the payload is not an object, or it has no
                // primitive "version"; all of these count as service unavailable.
                var serverVersion = 0
                if (verRes is FsResult.Ok) {
                    val d = verRes.data
                    if (d?.isJsonObject == true) {
                        val obj = d.asJsonObject
                        val vEl = obj.get("version")
                        if (vEl != null && vEl.isJsonPrimitive) serverVersion = vEl.asInt
                    }
                }
                if (serverVersion <= 0) {
                    error = "目录服务暂不可用，已显示缓存内容"
                    return@launch
                }
                // Local version 5 against server 5 skips the download, but local 5 with an empty
                // package list still fetches.
                if (snapshot.version >= serverVersion && snapshot.packages.isNotEmpty()) {
                    error = null
                    return@launch
                }
                val res = transport.request("catalog/bundle")
                when (res) {
                    is FsResult.Ok -> {
                        // A null or non-object payload ends the refresh quietly, leaving error as
                        // it was.
                        val data = res.data ?: return@launch
                        val obj = if (data.isJsonObject) data.asJsonObject else return@launch
                        val next = decode(obj)
                        // A bundle with no packages is rejected, so the current snapshot and cache
                        // survive.
                        if (next.packages.isEmpty()) {
                            error = "目录为空，已显示缓存内容"
                        } else {
                            snapshot = next
                            error = null
                            // The cache is written only after the snapshot is replaced, so the
                            // next attach decodes the same bundle.
                            persist(obj)
                        }
                    }
                    is FsResult.Err -> {
                        error = if (res.offline) "网络不可用，已显示缓存目录" else res.message
                    }
                }
            } finally {
                // Runs on every early return too, which reopens refresh for the next call.
                loading = false
                refreshing = false
            }
        }
    }

    private var refreshing = false

    // ── 内部 ──

    private fun decode(data: JsonObject): CatalogSnapshot {
        // When Gson returns null, an empty BundleDto is used, giving a version-0 snapshot with no
        // packages.
        return (gson.fromJson(data, BundleDto::class.java) ?: BundleDto()).toSnapshot()
    }

    /** 测试用：从原始 bundle JSON 字符串加载快照。 */
    internal fun loadForTest(raw: String) {
        // Unlike refresh, this neither checks versions nor writes the cache.
        val dto = gson.fromJson(raw, BundleDto::class.java) ?: return
        snapshot = dto.toSnapshot()
    }

    private fun persist(data: JsonObject) {
        val file = cacheFile ?: return
        runCatching { file.writeText(gson.toJson(data)) }
    }

    /**
     * Only Product components whose skus are null or empty get SKUs. The original tier instance
     * comes back when nothing was added.
     */
    private fun attachProductSkus(tier: PackageTier): PackageTier {
        var changed = false
        val components = tier.components.map { c ->
            if (c.kind == ComponentKind.Product && c.skus.isNullOrEmpty()) {
                val skus = skusForProduct(c)
                if (skus.isNotEmpty()) {
                    changed = true
                    c.copy(skus = skus)
                } else {
                    c
                }
            } else {
                c
            }
        }
        return if (changed) tier.copy(components = components) else tier
    }

    private fun skusForProduct(c: PackageComponent): List<SkuOption> {
        // The component id must equal a mall product id; otherwise the component gets no SKUs.
        val p = mallProducts.firstOrNull { m -> m.id == c.id } ?: return emptyList()
        val qty = 1
        // A component priceFen of 0 with product price 1990 makes both the standard SKU and its
        // item cost 1990.
        val price = if (c.priceFen > 0) c.priceFen else p.priceFen
        return listOf(
            SkuOption(
                id = "sku-${c.id}-std",
                name = "${p.name} ×$qty",
                specNote = "单品 ${p.id} ×$qty；${c.fitReason}",
                priceFen = price,
                recommended = true,
                items = listOf(SkuItem(p.id, p.name, qty, price)),
            ),
            SkuOption(
                id = "sku-${c.id}-none",
                name = "不购置（按单品价重算套餐价）",
                specNote = "已具备或无需购买时选此项：移除该实物单品并按单品价重算；不阻断任务与设备观察",
                priceFen = 0,
            ),
        )
    }

    /**
     * Gson can leave Kotlin non-null fields null, so each one gets an empty default here. Blank
     * fiveMethods entries are removed as well.
     */
    private fun normalizeTier(tier: PackageTier): PackageTier = tier.copy(
        components = (tier.components ?: emptyList()).map { normalizeComponent(it) },
        shortLabel = tier.shortLabel ?: "",
        pathKey = tier.pathKey ?: "",
        priceNote = tier.priceNote ?: "",
        eligibility = tier.eligibility ?: emptyList(),
        fiveMethods = (tier.fiveMethods ?: emptyList()).filter { it.isNotBlank() },
        stagePlan = tier.stagePlan ?: emptyList(),
        effectiveFrom = tier.effectiveFrom ?: "",
        effectiveTo = tier.effectiveTo ?: "",
        migrationPolicy = tier.migrationPolicy ?: "",
    )

    private fun normalizeComponent(c: PackageComponent): PackageComponent = c.copy(
        seller = c.seller ?: "",
        kind = c.kind ?: ComponentKind.Task,
        status = c.status ?: ItemStatus.Ready,
        fitReason = c.fitReason ?: "",
        dose = c.dose ?: "",
        frequency = c.frequency ?: "",
        stockStatus = c.stockStatus?.ifBlank { "in_stock" } ?: "in_stock",
        substituteOf = c.substituteOf ?: "",
        hdebDomain = c.hdebDomain ?: "",
        wuMethod = c.wuMethod ?: "",
    )

    /** 非睡眠套餐，并为实物组件附带 SKU。 */
    private fun allCatalogTiers(): List<PackageTier> =
        snapshot.packages
            .filter { !it.id.startsWith("pkg-sleep") }
            .map { attachProductSkus(it) }

    /**
     * The list fields are nullable so that keys missing from the JSON arrive as null and are
     * replaced in toSnapshot.
     */
    private data class BundleDto(
        val version: Int = 0,
        val packages: List<PackageTier>? = null,
        val chronicPackages: List<MockFixtures.ChronicPackage>? = null,
        val products: List<MallProduct>? = null,
        val pathways: List<MockFixtures.CatalogPathway>? = null,
        val diseases: List<CatalogDisease>? = null,
    ) {
        /**
         * Packages and disease string fields are normalized, while chronic packages, products and
         * pathways only get empty-list defaults.
         */
        fun toSnapshot(): CatalogSnapshot = CatalogSnapshot(
            version = version,
            packages = (packages ?: emptyList()).map { normalizeTier(it) },
            chronicPackages = (chronicPackages ?: emptyList()),
            products = (products ?: emptyList()),
            pathways = (pathways ?: emptyList()),
            diseases = (diseases ?: emptyList()).map { d ->
                d.copy(
                    id = d.id ?: "",
                    name = d.name ?: "",
                    code = d.code ?: "",
                    planVersion = d.planVersion ?: "",
                    status = d.status ?: "",
                    tier = d.tier ?: "",
                    category = d.category ?: "",
                )
            },
        )
    }
}
