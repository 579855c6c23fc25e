/*
 * Builds and holds the app's shared objects by hand: preference-backed stores, the vendor BLE
 * adapters, the vendor registry and the device domain with its uploader, scheduler and heartbeat
 * reporter. Most members are lazy, so each is created on first access and reused after that.
 * Registry and domain refer to each other; this works because both are lazy and the registry's
 * listeners read domain only inside a callback. start() attaches the global stores to the
 * Application and launches background collectors and loops on appScope, in an order where each
 * step depends on the ones before it. release() frees the adapters through the registry.
 */
package com.vellenex.app

import android.app.Application
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.ble.SavedBond
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorRegistry
import com.vellenex.app.ble.rwfit.RwfitAdapter
import com.vellenex.app.ble.rwfit.SavedBondStore
import com.vellenex.app.ble.evmero.EvmeroAdapter
import com.vellenex.app.core.ble.BlePermissions
import com.vellenex.app.core.demo.DemoPrefs
import com.vellenex.app.core.demo.DemoState
import com.vellenex.app.core.subject.SubjectPrefs
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.booking.ClinicBookingStore
import com.vellenex.app.data.catalog.CatalogStore
import com.vellenex.app.data.exam.ExamConclusionStore
import com.vellenex.app.data.family.FamilyGrantStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.ops.OpsConfigStore
import com.vellenex.app.data.privacy.AccessLogStore
import com.vellenex.app.data.privacy.ConsentStore
import com.vellenex.app.data.seed.DemoSeed
import com.vellenex.app.data.support.TicketStore
import com.vellenex.app.domain.DeviceDomain
import com.vellenex.app.domain.EcgArchive
import com.vellenex.app.domain.LiveMetricStore
import com.vellenex.app.domain.LowBatteryNotifier
import com.vellenex.app.domain.MessageStore
import com.vellenex.app.domain.ObservationUploader
import com.vellenex.app.domain.SampleStore
import com.vellenex.app.domain.SamplingScheduler
import com.vellenex.app.domain.SdkHeartbeatReporter
import com.vellenex.app.ui.prescriptions.FoundationLiveState
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * 手写 DI 容器。整个 App 的单例全部从这里拿。
 *
 * [start] 负责启动装配。
 */
class ServiceLocator(private val app: Application) {

    /**
     * SupervisorJob keeps one failing child from cancelling the scope or the sibling loops
     * launched in start(); work runs on Default unless it is launched with Main.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * subjectPrefs and demoPrefs both write to this one file, and their key names keep their
     * entries apart.
     */
    private val appPrefs = app.getSharedPreferences("vellenex_app", Application.MODE_PRIVATE)

    /** 业务域用到的 SubjectPrefs 实现：自己当前选中的 subjectId 持久化到 vellenex_app prefs */
    private val subjectPrefs: SubjectPrefs = object : SubjectPrefs {
        // Null until a subject id has been saved.
        override fun loadSubjectId(): String? = appPrefs.getString("vellenex_subject", null)
        override fun saveSubjectId(id: String) { appPrefs.edit().putString("vellenex_subject", id).apply() }
    }

    /** 演示 prefs：demo 面板开合 + 自定义脚本（vellenex_app 同一份） */
    private val demoPrefs: DemoPrefs = object : DemoPrefs {
        override fun loadPanelOpen(): Boolean = appPrefs.getBoolean("demo_panel_open", false)
        override fun savePanelOpen(v: Boolean) {
            appPrefs.edit().putBoolean("demo_panel_open", v).apply()
        }
        override fun loadScript(key: String): String? = appPrefs.getString("demo_script_$key", null)
        override fun saveScript(key: String, text: String?) {
            appPrefs.edit().apply {
                // Null text removes the key, so loadScript returns null just as if no script had
                // ever been saved.
                if (text == null) remove("demo_script_$key") else putString("demo_script_$key", text)
            }.apply()
        }
    }

    val sampleStore: SampleStore by lazy { SampleStore(app) }
    val messageStore: MessageStore by lazy { MessageStore(app) }
    val api: VellenexApi by lazy { ApiClient.api }

    /** 绑定记录持久化（vellenex_bonds prefs，按 MAC 存 JSON）；读取时跳过解析失败的条目。 */
    private val sharedPrefsBondStore = object : SavedBondStore {
        // Each key is a MAC string and each value is that bond's SavedBond JSON.
        private val prefs = app.getSharedPreferences("vellenex_bonds", Application.MODE_PRIVATE)
        private val gson = Gson()

        override fun save(bond: SavedBond) {
            // Saving again with the same MAC overwrites that entry; a different MAC adds another
            // entry.
            prefs.edit().putString(bond.mac, gson.toJson(bond)).apply()
        }

        // A value that is not a String, or that fails to parse, becomes null inside runCatching
        // and is dropped; the result is null when no entry parses.
        override fun load(): SavedBond? =
            prefs.all.values
                .mapNotNull { runCatching { gson.fromJson(it as String, SavedBond::class.java) }.getOrNull() }
                .firstOrNull()

        override fun clear() {
            // Removes every saved bond, not only one MAC.
            prefs.edit().clear().apply()
        }
    }

    val evmeroAdapter: VendorAdapter by lazy { EvmeroAdapter(app) }

    /**
     * Only this adapter is given the bond store.
     */
    val rwfitAdapter: VendorAdapter by lazy { RwfitAdapter(app, sharedPrefsBondStore) }

    val registry: VendorRegistry by lazy {
        // Vendor order is evmero then rwfit.
        val r = VendorRegistry(listOf(evmeroAdapter, rwfitAdapter))
        // domain 即用即拿：cyclic 不能直接 property init（domain 也 lazy 引用 registry）
        for (v in r.vendors) {
            // The lambda resolves domain only when an event arrives, so building the registry does
            // not force domain to be built.
            r.adapterFor(v).setEventListener { evt -> domain.onVendorEvent(v, evt) }
        }
        r
    }

    val uploader: ObservationUploader by lazy {
        // The lambda reads currentSubjectId on each call, so uploads follow a subject that is
        // switched later.
        ObservationUploader(api, sampleStore, appScope) { currentSubjectId }
    }

    val scheduler: SamplingScheduler by lazy {
        SamplingScheduler(
            registry = registry,
            store = sampleStore,
            appScope = appScope,
            prefs = app.getSharedPreferences("vellenex_sampling", Application.MODE_PRIVATE),
        )
    }

    val heartbeats: SdkHeartbeatReporter by lazy {
        SdkHeartbeatReporter(api, appScope)
    }

    val lowBatteryNotifier: LowBatteryNotifier by lazy { LowBatteryNotifier(app) }

    /** 聚合实时指标，start() 后启动刷新。 */
    val liveMetrics: LiveMetricStore by lazy { LiveMetricStore(sampleStore, appScope) }

    /**
     * Building domain also builds the registry, uploader, scheduler, heartbeats and notifier it
     * takes.
     */
    val domain: DeviceDomain by lazy {
        DeviceDomain(
            registry = registry,
            store = sampleStore,
            uploader = uploader,
            scheduler = scheduler,
            api = api,
            heartbeats = heartbeats,
            messages = messageStore,
            lowBattery = lowBatteryNotifier,
            appScope = appScope,
            uiPrefs = app.getSharedPreferences("vellenex_device_ui", Application.MODE_PRIVATE),
            selfSubjectIdProvider = { currentSubjectId },
        )
    }

    /** Current subject id = session's current。 */
    val currentSubjectId: String? get() = SubjectSession.currentId.value

    /**
     * 启动装配：挂接各存储、恢复设备域并启动后台循环。
     */
    fun start() {
        // Auth —— 在所有 HTTP 调用前把 token provider 接上
        ApiClient.tokenProvider = { ProductionApi.token(app) }
        OpsConfigStore.attach(app)
        // attach comes before refresh so that the refresh has storage to write into.
        OpsConfigStore.refresh(api, appScope)
        // 服务/套餐目录：本地缓存 → 开机拉后台刷新
        CatalogStore.attach(app)
        CatalogStore.refresh(appScope)
        ClinicBookingStore.attach(app)
        TicketStore.attach(app)
        // JourneyStore gets sampleStore's database, which creates sampleStore here if nothing has
        // touched it yet.
        JourneyStore.attach(app, sampleStore.db)
        ExamConclusionStore.attach(app)
        // 检查历程：当前 subject 每次变化都从服务端同步一次，失败忽略。
        JourneyStore.attachServer(api, appScope)
        appScope.launch {
            // Runs for the current id and for every later change; runCatching stops one failed
            // sync from ending the collection.
            SubjectSession.currentId.collect { id -> runCatching { JourneyStore.syncFromServer(id) } }
        }
        FamilyGrantStore.attach(app, SubjectSession.initialFamilyGrants)
        ConsentStore.attach(app)
        AddressBookStore.attach(app)
        DemoSeed.purgeDemoData(app)         // 清除本地演示数据
        AccessLogStore.attach(app)
        EcgArchive.attach(app)
        SubjectSession.attachPrefs(subjectPrefs)
        // 启动时先用本地保存的账户资料填上"我"自己的身份
        // （fetchMe 异步拿到后再覆盖一次）
        val pNick = ProductionApi.accountNickname(app)
        val pGender = ProductionApi.accountGender(app)
        val pAge = ProductionApi.accountAge(app)
        val pPhone = ProductionApi.accountPhone(app)
        // A stored field counts as present when it is non-null, or above 0 for age; when all are
        // null and age is 0, the self identity is left as it was.
        if (pNick != null || pGender != null || pAge > 0 || pPhone != null) {
            SubjectSession.setSelfIdentity(pNick, pGender, pAge)
        }
        DemoState.attachPrefs(demoPrefs)    // 演示面板状态 + 脚本持久化（vellenex_app）
        // The first touch of domain in start() happens here, which builds the registry and both
        // adapters.
        domain.restore()
        liveMetrics.start()
        // 睡眠基础随同步的夜数更新；FoundationLiveState 写 Compose 状态，在主线程上写。
        appScope.launch(Dispatchers.Main) {
            // combine waits until both flows have emitted, then emits again whenever either one
            // changes.
            combine(liveMetrics.byMetric, domain.selectedMac, ::Pair)
                .collect { (live, mac) -> FoundationLiveState.update(live, mac) }
        }
        uploader.startRetryLoop()
        // The callback is set before the loop starts, so even the first finished sync triggers a
        // refresh.
        scheduler.onSyncFinished = { appScope.launch { runCatching { liveMetrics.refreshNow() } } }
        scheduler.startSyncLoop()
        appScope.launch {
            delay(2000)  // 延迟 2 秒后，权限齐全时尝试自动重连
            // Without every BLE permission, no reconnect is tried during this launch.
            if (BlePermissions.allGranted(app)) {
                runCatching { domain.autoReconnectIfNeeded() }
            }
        }
        // 有 token 时后台拉一次账户信息，刷新昵称/性别/年龄
        if (ProductionApi.token(app) != null) {
            appScope.launch {
                // Only a success overwrites the identity; a failure leaves the local values
                // untouched.
                ProductionApi.fetchMe(app).onSuccess { s ->
                    SubjectSession.setSelfIdentity(s.nickname, s.gender, s.age)
                }
            }
        }
    }

    /** 释放所有厂商适配器。 */
    fun release() {
        // If nothing has touched registry before this, the call creates it first and then releases
        // it.
        registry.releaseAll()
    }
}
