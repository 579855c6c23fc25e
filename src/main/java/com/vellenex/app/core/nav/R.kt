/*
 * Holds the app's navigation route strings in one object, all under the "app/" prefix. Constants
 * containing {name} placeholders are destination patterns, and the paired functions build a
 * concrete route to navigate to by filling those placeholders. Optional tab or tier values become
 * a query part only when non-blank; otherwise the bare path is produced. Some builders pass their
 * argument through Uri.encode and others insert it as given, so callers of the latter must supply
 * text that is already valid in that position.
 */
package com.vellenex.app.core.nav

import android.net.Uri

/** 路由常量。 */
object R {
    const val SPLASH = "app/splash"
    const val ONBOARDING = "app/onboarding"
    const val LEGAL = "app/legal"
    const val LOGIN = "app/login"
    const val HOME = "app/home"
    const val MEASURE = "app/measure"
    const val REPORT = "app/report"
    const val EXAM_CONCLUSION = "app/exam-conclusion"
    const val BOOKING = "app/booking"
    const val CONFIRM = "app/confirm"
    /**
     * Placeholder pattern filled by confirmRoute; for example confirmRoute("t1") gives
     * "app/confirm/t1", with the id inserted unencoded.
     */
    const val CONFIRM_PATTERN = "app/confirm/{tierId}"
    fun confirmRoute(tierId: String): String =
        "$CONFIRM/$tierId"
    const val EXECUTION = "app/execution"
    /**
     * Filled by afterSaleDetailRoute, which encodes caseId so that it stays a single path segment.
     */
    const val AFTER_SALE_DETAIL = "app/after-sales/{caseId}"
    const val TODAY = "app/today"
    /** 微自测工作台。 */
    const val MICRO_CHECK = "app/micro-check"
    const val MICRO_CHECK_REPORT = "app/micro-check/report"
    /** 体质建档。 */
    const val BASELINE = "app/baseline"
    const val FAMILY = "app/family"
    /**
     * Pattern matched by productRoute; because Uri.encode turns "/" into %2F, an id such as "a/b"
     * stays within the single {id} segment.
     */
    const val PRODUCT = "app/product/{id}"
    /** 商品详情路由构造（id 段编码）。 */
    fun productRoute(productId: String): String =
        "app/product/" + Uri.encode(productId)
    const val CART = "app/cart"
    const val CHECKOUT = "app/checkout"
    /**
     * The builder below returns "app/plan" for a null, empty or whitespace-only tab and
     * "app/plan?tab=x" otherwise; the tab itself is not encoded.
     */
    const val PLAN = "app/plan?tab={tab}"
    fun planRoute(tab: String? = null): String =
        if (!tab.isNullOrBlank()) "app/plan?tab=$tab" else "app/plan"
    const val HEALTH = "app/health"
    const val HOSPITAL_REPORT = "app/health/hospital-report"
    const val LAB_VISION = "app/health/lab-vision"
    /** 用药情况。 */
    const val MEDICATION = "app/medication"
    /** 中草药百科。 */
    const val HERBS = "app/herbs"
    /** 中草药镜头。 */
    const val HERB_LENS = "app/herbs/lens"
    const val FORMULAS = "app/formulas"
    const val HERBAL_TEA = "app/herbal-tea"
    const val ADDRESSES = "app/addresses"
    const val TASKS = "app/tasks"
    const val KNOWLEDGE = "app/knowledge"
    /**
     * Path prefix without placeholders that metricRoute builds on; for example metricRoute("hr",
     * "week") gives "app/metric/hr?tab=week" and metricRoute("hr") gives "app/metric/hr".
     */
    const val METRIC_BASE = "app/metric"
    /** 体征指标详情（参数化路由：key 指标码 + tab 起始口径）。 */
    const val METRIC = "app/metric/{key}?tab={tab}"
    /** 构造指标详情路由。 */
    fun metricRoute(keyCode: String, tab: String? = null): String =
        "$METRIC_BASE/$keyCode" + if (!tab.isNullOrBlank()) "?tab=$tab" else ""
    /** 睡眠详情。 */
    const val SLEEP_DETAIL = "app/sleep-detail"
    /** 心电归档。 */
    const val ECG_ARCHIVE = "app/ecg/archive"
    const val OSAHS = "app/osas"
    /** 女性健康工具箱。 */
    const val WOMEN = "app/women"
    /** AI 综合裁定。 */
    const val AI_JUDGEMENT = "app/ai-judgement?tab={tab}"
    /**
     * Bare path used by aiJudgementRoute when no tab is given; the tab pattern above is this path
     * plus the query part.
     */
    const val AI_JUDGEMENT_ROOT = "app/ai-judgement"
    fun aiJudgementRoute(tab: String? = null): String =
        if (!tab.isNullOrBlank()) "$AI_JUDGEMENT_ROOT?tab=$tab" else AI_JUDGEMENT_ROOT
    /** AI 商城。 */
    const val AI_SHOP = "app/ai"
    /** 跨境商城进入页。 */
    const val CROSS_BORDER = "app/mall/cross-border"
    /** 跨境商城订单。 */
    const val CROSS_BORDER_ORDER = "app/mall/cross-border/order"
    /**
     * Pattern whose ROOT counterpart below is returned alone when layersRoute gets a blank or null
     * tab.
     */
    const val LAYERS = "app/layers?tab={tab}"
    const val LAYERS_ROOT = "app/layers"
    fun layersRoute(tab: String? = null): String =
        if (!tab.isNullOrBlank()) "$LAYERS_ROOT?tab=$tab" else LAYERS_ROOT
    const val STEADY_LAYERS = "app/steady/layers"
    const val STEADY_REBUILD = "app/steady/rebuild"
    const val STEADY_CHANNEL_MAP = "app/steady/channel-map"
    const val STEADY_METHODS     = "app/steady/methods"
    const val STEADY_HDEB   = "app/steady/hdeb"
    /**
     * sportRoute writes its paths as literals rather than from a shared prefix constant, so both
     * literals must be kept equal to this pattern's path part.
     */
    const val SPORT = "app/sport?tab={tab}"
    fun sportRoute(tab: String? = null): String =
        if (!tab.isNullOrBlank()) "app/sport?tab=$tab" else "app/sport"
    /** 商城总入口。 */
    const val MALL = "app/mall"
    /** 经典商城首页。 */
    const val MALL_CLASSIC = "app/mall/classic"
    const val MALL_PRODUCT = "app/mall/product/{id}"
    const val MERCHANT_STORE = "app/mall/merchant"
    /** 订单中心。 */
    const val ORDERS = "app/orders"
    /** 订单详情。 */
    const val ORDER_DETAIL = "app/orders/{id}"
    /** 订单详情路由构造（id 段编码，防 "/" 注入）。 */
    fun orderDetailRoute(orderId: String): String =
        ORDERS + "/" + Uri.encode(orderId)
    /** 售后工单详情路由构造（caseId 段编码，防 "/" 注入；对称 orderDetailRoute）。 */
    fun afterSaleDetailRoute(caseId: String): String =
        "app/after-sales/" + Uri.encode(caseId)
    const val COMPOSITION = "app/composition"
    /** 客户服务。 */
    const val SUPPORT = "app/support"
    /** 数据透明。 */
    const val DATA_TRANSPARENCY = "app/data-transparency"
    /** 平台管理。 */
    const val PLATFORM_ADMIN = "app/platform-admin"
    /** 与 PLATFORM_ADMIN 同一路由。 */
    const val OPS_CONSOLE = "app/platform-admin"
    const val GROUP = "app/group"
    /** 逆向追溯。 */
    const val REVERSE_TRACKING = "app/reverse-tracking"
    const val JOURNEY_LIVE = "app/journey-live"
    const val REVIEW = "app/review"
    const val TRANSPARENCY = "app/transparency"
    /** 搜索。 */
    const val SEARCH = "app/search"
    /** 推荐有礼。 */
    const val REFERRAL = "app/referral"
    const val TRENDS = "app/trends"
    const val GOAL = "app/goal"
    /** 演示巡游。 */
    const val DEMO_TOUR = "app/demo-tour"
    const val CREDENTIAL_VERIFY = "app/credential-verify"
    const val ECG = "app/ecg"
    /**
     * Unlike the other tab builders, aboutRoute takes a non-null tab and always appends the query,
     * so aboutRoute("") yields "app/about?tab=".
     */
    const val ABOUT = "app/about?tab={tab}"
    fun aboutRoute(tab: String): String =
        "app/about?tab=$tab"
    const val ACCOUNT = "app/account"
    const val ASSISTANT = "app/assistant"
    const val CHRONIC = "app/chronic"
    const val CHRONIC_GUIDE = "app/chronic/guide"
    const val CLINICAL = "app/clinical"
    const val CLINICAL_CARE = "app/clinical/care"
    const val CLINICAL_CONSULT = "app/clinical/consult"
    const val CLINICAL_DRUGSTORE = "app/clinical/drugstore"
    const val CLINICAL_PHARMACY = "app/clinical/pharmacy"
    const val CLINICAL_RX = "app/clinical/rx"
    const val CLINICAL_SAFETY = "app/clinical/safety"
    const val CLINICS = "app/clinics"
    /**
     * clinicsRoute("a") gives "app/clinics/tier/a", two segments after the prefix, whereas
     * clinicRoute("5") gives "app/clinics/5", one segment matching CLINIC_DETAIL; neither builder
     * encodes its argument.
     */
    const val CLINICS_FILTERED = "app/clinics/tier/{tier}"
    const val CLINIC_DETAIL = "app/clinics/{id}"
    fun clinicRoute(id: String): String =
        "$CLINICS/$id"
    fun clinicsRoute(tier: String): String =
        "$CLINICS/tier/$tier"
    const val CONDITIONS = "app/conditions"
    /**
     * Filled by conditionRoute, which inserts the id unencoded after CONDITIONS.
     */
    const val CONDITION_DETAIL = "app/conditions/{id}"
    fun conditionRoute(id: String): String =
        "$CONDITIONS/$id"
    const val DATA = "app/data"
    const val DEEPLINK = "app/deeplink"
    const val DEVICES = "app/devices"
    const val DEVICE_ABOUT = "app/device/about"
    const val DEVICE_CAMERA = "app/device/camera"
    const val DEVICE_EXTRA = "app/device/extra"
    const val DEVICE_HUB = "app/device-hub"
    const val DEVICE_MANAGE = "app/device/manage"
    const val DEVICE_MONITOR = "app/device/monitor"
    const val DEVICE_OTHER = "app/device/other"
    const val DEVICE_SETTINGS = "app/device-settings"
    const val DISCOVER = "app/discover"
    const val ELDER = "app/elder"
    const val INTEL = "app/intel"
    const val ME = "app/me"
    const val MESSAGES = "app/messages"
    const val MODELMAP = "app/modelmap"
    const val MORE = "app/more"
    const val NOT_FOUND = "app/not-found"
    const val PACKAGES = "app/packages?tab={tab}"
    const val PACKAGES_COMPARE = "app/packages/compare"
    /**
     * Has path placeholder pathway and query placeholder tier; packagesWithPathway encodes only
     * the tier, so packagesWithPathway("p", "a b") gives "app/packages/pathway/p?tier=a%20b", and
     * a blank tier drops the query.
     */
    const val PACKAGES_PATHWAY = "app/packages/pathway/{pathway}?tier={tier}"
    /**
     * Bare path returned by packagesRoute for a null or blank tab, and used as the prefix for
     * pathway routes.
     */
    const val PACKAGES_ROOT = "app/packages"
    fun packagesRoute(tab: String? = null): String =
        if (!tab.isNullOrBlank()) "$PACKAGES_ROOT?tab=$tab" else PACKAGES_ROOT
    /** 套餐路径路由构造（tier 编码后作查询参数）。 */
    fun packagesWithPathway(pathway: String, tier: String? = null): String =
        "$PACKAGES_ROOT/pathway/$pathway" + if (!tier.isNullOrBlank()) "?tier=" + Uri.encode(tier) else ""
    const val PRIVACY = "app/privacy"
    const val RECORDS = "app/records"
    const val SERVICE = "app/service"
}
