/*
 * Maps each registered page route to the screen that draws it, and wires every screen callback
 * into navigation. The function first builds shared helpers: `go` for forward moves, `back` tied
 * to the current route, and `arg` for template arguments. A single `when` then compares
 * `page.route` as an exact string with each route template, and any route it doesn't list falls to
 * `Placeholder`. Several templates reuse one screen with the same wiring, for example the packages
 * root and compare, tasks and today, me and account, and both product routes. Splash, login and
 * logout call the controller directly so they can trim the back stack.
 */
package com.vellenex.app

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.nav.AppPage
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.ui.placeholder.PlaceholderScreen
import com.vellenex.app.ui.A19KnowledgeScreen
import com.vellenex.app.ui.A20SupportScreen
import com.vellenex.app.ui.A21PrivacyScreen
import com.vellenex.app.ui.A28AssistantScreen
import com.vellenex.app.ui.A31BaselineScreen
import com.vellenex.app.ui.A34DeepLinkScreen
import com.vellenex.app.ui.A88CredentialVerifyScreen
import com.vellenex.app.ui.A90MerchantStoreScreen
import com.vellenex.app.ui.ConfirmOrderScreen
import com.vellenex.app.ui.DeviceBindScreen
import com.vellenex.app.ui.ExecutionScreen
import com.vellenex.app.ui.LayersScreen
import com.vellenex.app.ui.PackageLandingScreen
import com.vellenex.app.ui.PackagesScreen
import com.vellenex.app.ui.PlanExplainScreen
import com.vellenex.app.ui.ReviewScreen
import com.vellenex.app.ui.TodayTasksScreen
import com.vellenex.app.ui.TrendsScreen
import com.vellenex.app.ui.address.AddressBookScreen
import com.vellenex.app.ui.admin.PlatformAdminScreen
import com.vellenex.app.ui.chronic.A84MyChronicScreen
import com.vellenex.app.ui.chronic.ChronicGuideScreen
import com.vellenex.app.ui.clinical.CareMessageScreen
import com.vellenex.app.ui.clinical.ClinicalConsultScreen
import com.vellenex.app.ui.clinical.ClinicalDrugstoreScreen
import com.vellenex.app.ui.clinical.ClinicalPharmacyScreen
import com.vellenex.app.ui.clinical.ClinicalRxScreen
import com.vellenex.app.ui.clinical.ClinicalSafetyScreen
import com.vellenex.app.ui.clinical.ClinicalScreen
import com.vellenex.app.ui.clinical.RecordsScreen
import com.vellenex.app.ui.clinical.ReferralScreen
import com.vellenex.app.ui.clinics.A72ClinicsScreen
import com.vellenex.app.ui.clinics.A73ClinicDetailScreen
import com.vellenex.app.ui.commerce.AiAdvisorScreen
import com.vellenex.app.ui.commerce.CartScreen
import com.vellenex.app.ui.commerce.CheckoutScreen
import com.vellenex.app.ui.commerce.DiscoverScreen
import com.vellenex.app.ui.commerce.ProductScreen
import com.vellenex.app.ui.conditions.A69ConditionDetailScreen
import com.vellenex.app.ui.demo.InvestorDemoScreen
import com.vellenex.app.ui.exam.ExamConclusionScreen
import com.vellenex.app.ui.family.ElderModeScreen
import com.vellenex.app.ui.family.FamilyScreen
import com.vellenex.app.ui.formulas.A71FormulaLibraryScreen
import com.vellenex.app.ui.goal.A04GoalScreen
import com.vellenex.app.ui.group.A75GroupScreen
import com.vellenex.app.ui.health.A35ConditionsScreen
import com.vellenex.app.ui.health.A36ModelMapScreen
import com.vellenex.app.ui.health.A89HospitalReportScreen
import com.vellenex.app.ui.health.A94LabVisionScreen
import com.vellenex.app.ui.health.AiJudgementScreen
import com.vellenex.app.ui.health.CompositionScreen
import com.vellenex.app.ui.health.DataHubScreen
import com.vellenex.app.ui.health.DataRecordsScreen
import com.vellenex.app.ui.health.DeviceAboutScreen
import com.vellenex.app.ui.health.DeviceCameraScreen
import com.vellenex.app.ui.health.DeviceExtraSettingsScreen
import com.vellenex.app.ui.health.DeviceHubScreen
import com.vellenex.app.ui.health.DeviceManageScreen
import com.vellenex.app.ui.health.DeviceMonitorScreen
import com.vellenex.app.ui.health.DeviceOtherScreen
import com.vellenex.app.ui.health.DeviceSettingsScreen
import com.vellenex.app.ui.health.EcgArchiveScreen
import com.vellenex.app.ui.health.EcgScreen
import com.vellenex.app.ui.health.HealthGlanceReportScreen
import com.vellenex.app.ui.health.HealthReportScreen
import com.vellenex.app.ui.health.MeasureScreen
import com.vellenex.app.ui.health.MedicationScreen
import com.vellenex.app.ui.health.MessageCenterScreen
import com.vellenex.app.ui.health.MetricArchiveScreen
import com.vellenex.app.ui.health.MicroCheckScreen
import com.vellenex.app.ui.health.OsahsScreen
import com.vellenex.app.ui.health.ReverseTrackingScreen
import com.vellenex.app.ui.health.SleepDetailScreen
import com.vellenex.app.ui.health.SportScreen
import com.vellenex.app.ui.health.WomenHealthScreen
import com.vellenex.app.ui.herbs.A70HerbArchiveScreen
import com.vellenex.app.ui.herbs.HerbLensScreen
import com.vellenex.app.ui.herbs.HerbalTeaScreen
import com.vellenex.app.ui.home.A03HomeScreen
import com.vellenex.app.ui.home.HealthHubScreen
import com.vellenex.app.ui.intel.IntelBriefScreen
import com.vellenex.app.ui.journey.A49JourneyLiveScreen
import com.vellenex.app.ui.main.A01SplashScreen
import com.vellenex.app.ui.main.A02LoginScreen
import com.vellenex.app.ui.mall.A91CrossBorderScreen
import com.vellenex.app.ui.mall.A92CrossBorderOrderScreen
import com.vellenex.app.ui.mall.MallScreen
import com.vellenex.app.ui.me.AboutScreen
import com.vellenex.app.ui.me.LegalScreen
import com.vellenex.app.ui.me.MeScreen
import com.vellenex.app.ui.me.MoreScreen
import com.vellenex.app.ui.member.MemberCenterScreen
import com.vellenex.app.ui.member.MemberContractScreen
import com.vellenex.app.ui.member.MemberJoinScreen
import com.vellenex.app.ui.onboarding.A05OnboardingScreen
import com.vellenex.app.ui.orders.AfterSaleDetailScreen
import com.vellenex.app.ui.orders.OrderDetailScreen
import com.vellenex.app.ui.orders.OrdersScreen
import com.vellenex.app.ui.search.GlobalSearchScreen
import com.vellenex.app.ui.service.BookingScreen
import com.vellenex.app.ui.service.ServiceHubScreen
import com.vellenex.app.ui.steady.SteadyFrame
import com.vellenex.app.ui.steady.SteadyFrameworkScreen
import com.vellenex.app.ui.transparency.DataTransparencyScreen
import com.vellenex.app.ui.transparency.TransparencyScreen

/**
 * 路由 → 页面：每个登记路由调用 ui/ 下对应的界面；尚未进入构建的界面暂以占位页显示。
 * [args] 为路由模板里的参数（路径段与查询项）。
 */
@Composable
internal fun screenContent(page: AppPage, controller: NavHostController, args: Bundle?) {
    // The context is read here, during composition, because a composition local can't be read
    // inside the plain callback lambdas below. The splash check calls `ProductionApi.token` with
    // this captured value. Logout calls `ProductionApi.clearToken` with it, on both the "app/me"
    // and "app/account" routes.
    val context = LocalContext.current
    // The toast is captured once in the same way as the context. It is passed unchanged as
    // `onToast` to the only two screens that take it: `ClinicalDrugstoreScreen` and
    // `MeasureScreen`.
    val toast = LocalFsToast.current
    // This one lambda handles every forward move. Where a screen's parameter has the type (String)
    // -> Unit, `go` is passed directly, so whatever route string the screen builds goes to
    // `fsNavigate` untouched. Fixed destinations are wrapped, as in `{ go(R.CART) }`. The member
    // routes are built as literal strings here, such as "app/member/contract/$id" with an id of 42
    // giving "app/member/contract/42". A change to how those routes are spelled must therefore be
    // made in this file too.
    val go: (String) -> Unit = { controller.fsNavigate(it) }
    // Every screen's back action shares this lambda, which hands `fsBack` the route template of
    // the page now shown rather than a concrete path. For example, on an order detail page
    // `fsBack` receives "app/orders/{id}".
    val back: () -> Unit = { controller.fsBack(page.route) }
    // This returns null when the whole bundle is null or when the name is missing, following
    // `Bundle.getString`. Callers choose how to handle null. The order, after-sale, product,
    // metric and member-contract routes apply `orEmpty()`, so a missing "id" reaches the screen as
    // "". The tab, tier, tierId, pathway, condition id and clinic id are passed through as null.
    fun arg(name: String): String? = args?.getString(name)
    // The keys are route templates with their placeholders, not filled-in paths. So "app/metric"
    // and "app/metric/{key}?tab={tab}" are separate branches, and a template must be copied
    // exactly or that page falls to the placeholder screen. The "app/confirm" branch passes tierId
    // = null, while "app/confirm/{tierId}" reads the id from the arguments.
    // "app/packages?tab={tab}" never reads its tab argument.
    when (page.route) {
        "app/splash" -> A01SplashScreen(
            onEnter = {
                // 已登录直接进今日（开机页出栈）；未登录去登录页，开机页留在其下。
                if (ProductionApi.token(context) != null) {
                    // A token is present, so the code opens R.HOME and pops R.SPLASH inclusively.
                    // That removes the splash entry, so Back from the home page can't return to
                    // it. `launchSingleTop` stops a second home entry from being stacked if the
                    // callback fires twice. Login's `onEnterHome` instead pops everything up to
                    // and including the graph's start destination. Logout pops to the start
                    // destination but keeps it (inclusive = false) under the login entry.
                    controller.navigate(R.HOME) { popUpTo(R.SPLASH) { inclusive = true }; launchSingleTop = true }
                } else {
                    // With no token, the splash entry is left on the stack below login. This lets
                    // login's `onBackToSplash` return by calling `popBackStack(R.SPLASH, inclusive
                    // = false)`. That call navigates to splash again only when it returns false,
                    // which happens when no splash entry is on the stack, for example after
                    // logout.
                    controller.navigate(R.LOGIN) { launchSingleTop = true }
                }
            },
            onOpenWhy = { go(R.aboutRoute("why")) },
            onOpenBrand = { go(R.aboutRoute("brand")) },
            onOpenKnowledge = { go(R.KNOWLEDGE) },
            onOpenDisclosure = { go(R.aboutRoute("disclosure")) },
        )
        "app/login" -> A02LoginScreen(
            onEnterHome = {
                controller.navigate(R.HOME) { popUpTo(controller.graph.startDestinationId) { inclusive = true }; launchSingleTop = true }
            },
            onBackToSplash = { if (!controller.popBackStack(R.SPLASH, inclusive = false)) controller.navigate(R.SPLASH) },
            onOpenPrivacy = { go(R.PRIVACY) },
            onOpenDisclosure = { go(R.aboutRoute("disclosure")) },
        )
        "app/home" -> A03HomeScreen(onNavigate = go)
        "app/intel" -> IntelBriefScreen(onBack = back, onNavigate = go)
        "app/steady/layers" -> SteadyFrameworkScreen(frame = SteadyFrame.Layers, onNavigate = go)
        "app/steady/hdeb" -> SteadyFrameworkScreen(frame = SteadyFrame.Hdeb, onNavigate = go)
        "app/steady/methods" -> SteadyFrameworkScreen(frame = SteadyFrame.Methods, onNavigate = go)
        "app/steady/rebuild" -> SteadyFrameworkScreen(frame = SteadyFrame.Rebuild, onNavigate = go)
        "app/steady/channel-map" -> SteadyFrameworkScreen(frame = SteadyFrame.ChannelMap, onNavigate = go)
        "app/transparency" -> TransparencyScreen(onBack = back)
        "app/data-transparency" -> DataTransparencyScreen(onBack = back, onNavigate = go)
        "app/goal" -> A04GoalScreen(onBack = back, onNavigate = go)
        "app/onboarding" -> A05OnboardingScreen(onNavigate = go)
        "app/devices" -> DeviceBindScreen(
            onOpenTrends = { go(R.TRENDS) },
            onOpenDeviceSettings = { go(R.DEVICE_SETTINGS) },
            onNextStep = { go(R.TRENDS) },
            onTabSelected = go,
        )
        "app/trends" -> TrendsScreen(onOpenDevices = { go(R.DEVICES) }, onNavigate = go)
        "app/layers?tab={tab}" -> LayersScreen(
            tab = arg("tab"),
            onOpenGoal = { go(R.GOAL) },
            onOpenAiJudgement = { go(R.AI_JUDGEMENT_ROOT) },
            onOpenJourney = { go(R.planRoute("basis")) },
            onNavigate = go,
        )
        "app/plan?tab={tab}" -> PlanExplainScreen(
            destination = arg("tab"),
            onOpenGoal = { go(R.GOAL) },
            onOpenOnboarding = { go(R.ONBOARDING) },
            onOpenPackages = { go(R.PACKAGES_ROOT) },
            onOpenMe = { go(R.ME) },
            onOpenTasks = { go(R.TASKS) },
            onOpenReview = { go(R.REVIEW) },
            onOpenReverseTracking = { go(R.REVERSE_TRACKING) },
            onOpenCoordination = { go(R.planRoute("coordination")) },
            onOpenRecommendation = { go(R.packagesRoute("recommend")) },
            onOpenJourney = { go(R.planRoute("basis")) },
            onNavigateModule = go,
        )
        "app/chronic" -> A84MyChronicScreen(onNavigate = go)
        "app/chronic/guide" -> ChronicGuideScreen(onNavigate = go)
        "app/packages?tab={tab}" -> PackagesScreen(
            onOpenConfirm = { tierId -> go(R.confirmRoute(tierId)) },
            onNavigateModule = go,
            onOrder = { go(R.CONFIRM) },
            onCancel = back,
        )
        "app/packages/compare" -> PackagesScreen(
            onOpenConfirm = { tierId -> go(R.confirmRoute(tierId)) },
            onNavigateModule = go,
            onOrder = { go(R.CONFIRM) },
            onCancel = back,
        )
        "app/packages/pathway/{pathway}?tier={tier}" -> PackageLandingScreen(
            pathway = arg("pathway"),
            onOpenCompare = { _, _ -> go(R.PACKAGES_COMPARE) },
            onOpenAll = { go(R.PACKAGES_ROOT) },
            onOpenRecommendation = go,
        )
        "app/confirm" -> ConfirmOrderScreen(
            tierId = null,
            onBack = back,
            onOpenTasks = { go(R.TASKS) },
            onOpenMe = { go(R.ME) },
            onOpenOnboarding = { go(R.ONBOARDING) },
            onNavigateModule = go,
        )
        "app/confirm/{tierId}" -> ConfirmOrderScreen(
            tierId = arg("tierId"),
            onBack = back,
            onOpenTasks = { go(R.TASKS) },
            onOpenMe = { go(R.ME) },
            onOpenOnboarding = { go(R.ONBOARDING) },
            onNavigateModule = go,
        )
        "app/metric" -> DataRecordsScreen(onNavigate = go)
        "app/tasks" -> TodayTasksScreen(
            onOpenExecution = { go(R.EXECUTION) },
            onOpenReview = { go(R.REVIEW) },
            onOpenClinical = { go(R.CLINICAL) },
            onOpenClinicalConsult = { go(R.CLINICAL_CONSULT) },
            onOpenMedication = { go(R.MEDICATION) },
            onDiseaseSelected = { id -> go(R.conditionRoute(id)) },
            onNavigate = go,
        )
        "app/execution" -> ExecutionScreen(
            onBack = back,
            onOpenReview = { go(R.REVIEW) },
            onNavigate = go,
        )
        "app/review" -> ReviewScreen(onOpenClinical = { go(R.CLINICAL) }, onNavigateModule = go)
        "app/family" -> FamilyScreen(onBackToMe = { go(R.ME) }, onNavigateModule = go)
        "app/elder" -> ElderModeScreen(onBack = back, onNavigateModule = go)
        "app/addresses" -> AddressBookScreen(onBack = back, onNavigateModule = go)
        "app/group" -> A75GroupScreen(onBack = back)
        "app/mall" -> MallScreen(
            onOpenBrand = { go(R.aboutRoute("brand")) },
            onOpenDrugstore = { go(R.CLINICAL_DRUGSTORE) },
            onOpenPackages = { go(R.PACKAGES_ROOT) },
            onOpenModelmap = { go(R.MODELMAP) },
            onOpenHerbs = { go(R.HERBS) },
            onNavigateModule = go,
        )
        "app/orders" -> OrdersScreen(onBack = back, onNavigate = go)
        "app/orders/{id}" -> OrderDetailScreen(
            orderId = arg("id").orEmpty(),
            onBack = back,
            onOpenAfterSale = { caseId -> go(R.afterSaleDetailRoute(caseId)) },
            onOpenCart = { go(R.CART) },
            onNavigate = go,
        )
        "app/after-sales/{caseId}" -> AfterSaleDetailScreen(caseId = arg("caseId").orEmpty(), onBack = back)
        "app/discover" -> DiscoverScreen(
            onBack = back,
            onOpenProduct = { id -> go(R.productRoute(id)) },
            onOpenCart = { go(R.CART) },
            onOpenAi = { go(R.AI_SHOP) },
            onOpenPackages = { go(R.PACKAGES_ROOT) },
            onTab = go,
        )
        "app/ai" -> AiAdvisorScreen(
            onBack = back,
            onOpenProduct = { id -> go(R.productRoute(id)) },
            onOpenCart = { go(R.CART) },
        )
        "app/cart" -> CartScreen(onBack = back, onOpenMall = { go(R.MALL) }, onCheckout = { go(R.CHECKOUT) })
        "app/product/{id}" -> ProductScreen(
            productId = arg("id").orEmpty(),
            onBack = back,
            onOpenCart = { go(R.CART) },
            onOpenAddresses = { go(R.ADDRESSES) },
            onOpenOrders = { go(R.ORDERS) },
        )
        "app/checkout" -> CheckoutScreen(
            onBack = back,
            onOpenMall = { go(R.MALL) },
            onOpenAddresses = { go(R.ADDRESSES) },
            onDone = { go(R.ORDERS) },
        )
        "app/clinical" -> ClinicalScreen(onNavigate = go)
        "app/clinical/consult" -> ClinicalConsultScreen(onBack = back, onNavigate = go)
        "app/clinical/care" -> CareMessageScreen(onBack = back)
        "app/clinical/rx" -> ClinicalRxScreen(onBack = back, onNavigate = go)
        "app/clinical/pharmacy" -> ClinicalPharmacyScreen(onBack = back, onNavigate = go)
        "app/clinical/drugstore" -> ClinicalDrugstoreScreen(onToast = toast, onNavigate = go)
        "app/clinical/safety" -> ClinicalSafetyScreen(onBack = back)
        "app/me" -> MeScreen(
            onOpenFamily = { go(R.FAMILY) },
            onOpenAddresses = { go(R.ADDRESSES) },
            onOpenSupport = { go(R.SUPPORT) },
            onOpenService = { go(R.SERVICE) },
            onOpenBooking = { go(R.BOOKING) },
            onOpenJourneyLive = { go(R.JOURNEY_LIVE) },
            onOpenPrivacy = { go(R.PRIVACY) },
            onOpenAbout = { go(R.aboutRoute("brand")) },
            onOpenProfessional = { go(R.aboutRoute("professional")) },
            onOpenWhy = { go(R.aboutRoute("why")) },
            onOpenOverview = { go(R.HEALTH) },
            onOpenDataCenter = { go(R.DATA) },
            onOpenDisclosure = { go(R.aboutRoute("disclosure")) },
            onOpenBrand = { go(R.aboutRoute("brand")) },
            onOpenMessages = { go(R.MESSAGES) },
            onOpenPackages = { go(R.PACKAGES_ROOT) },
            onOpenGroup = { go(R.GROUP) },
            onOpenAddressBook = { go(R.ADDRESSES) },
            onOpenRecords = { go(R.RECORDS) },
            onOpenPlatformAdmin = { go(R.PLATFORM_ADMIN) },
            onNavigate = go,
            onLogout = {
                ProductionApi.clearToken(context)
                controller.navigate(R.LOGIN) { popUpTo(controller.graph.startDestinationId) { inclusive = false }; launchSingleTop = true }
            },
        )
        "app/more" -> MoreScreen(onBack = back, onNavigate = go)
        "app/platform-admin" -> PlatformAdminScreen(onBack = back)
        "app/knowledge" -> A19KnowledgeScreen(onBack = back, onOpen = go)
        "app/support" -> A20SupportScreen(onOpen = go)
        "app/privacy" -> A21PrivacyScreen(onNavigateModule = go)
        "app/legal" -> LegalScreen()
        "app/about?tab={tab}" -> AboutScreen(start = arg("tab"), onBack = back, onNavigate = go)
        "app/assistant" -> A28AssistantScreen(onBack = back, onOpen = go)
        "app/baseline" -> A31BaselineScreen(onBack = back, onOpenReview = { go(R.REVIEW) }, onNavigate = go)
        "app/booking" -> BookingScreen(onBack = back, onNavigate = go)
        "app/deeplink" -> A34DeepLinkScreen(onBack = back)
        "app/conditions" -> A35ConditionsScreen(onOpen = go)
        "app/modelmap" -> A36ModelMapScreen(onBack = back, onOpen = go)
        "app/measure" -> MeasureScreen(
            onBack = back,
            onOpenEcg = { go(R.ECG) },
            onOpenMicroCheck = { go(R.MICRO_CHECK) },
            onOpenDeviceSettings = { go(R.DEVICE_SETTINGS) },
            onOpenDevices = { go(R.DEVICES) },
            onToast = toast,
            onNavigate = go,
        )
        "app/micro-check" -> MicroCheckScreen(
            onBack = back,
            onOpenMeasure = { go(R.MEASURE) },
            onOpenTrends = { go(R.TRENDS) },
            onOpenReport = { go(R.MICRO_CHECK_REPORT) },
            onNavigate = go,
        )
        "app/device-settings" -> DeviceSettingsScreen(
            onBack = back,
            onOpenDevices = { go(R.DEVICES) },
            onOpenDeviceManage = { go(R.DEVICE_MANAGE) },
            onNavigate = go,
        )
        "app/device/monitor" -> DeviceMonitorScreen(onBack = back, onNavigate = go)
        "app/device/other" -> DeviceOtherScreen(onBack = back, onNavigate = go)
        "app/device/about" -> DeviceAboutScreen(onBack = back, onBindDevice = { go(R.DEVICES) }, onNavigate = go)
        "app/device/camera" -> DeviceCameraScreen(onBack = back, onOpenDevices = { go(R.DEVICES) }, onNavigate = go)
        "app/device/extra" -> DeviceExtraSettingsScreen(onBack = back, onBindDevice = { go(R.DEVICES) }, onNavigate = go)
        "app/sleep-detail" -> SleepDetailScreen(
            onBack = back,
            onOpenTrends = { go(R.TRENDS) },
            onOpenArchive = { navigateToSleep(controller) },
            onNavigate = go,
        )
        "app/composition" -> CompositionScreen(onBack = back, onOpenDeviceSettings = { go(R.DEVICE_SETTINGS) }, onNavigate = go)
        "app/ecg" -> EcgScreen(
            onBack = back,
            onOpenMeasure = { go(R.MEASURE) },
            onOpenArchive = { go(R.ECG_ARCHIVE) },
            onNavigate = go,
        )
        "app/device-hub" -> DeviceHubScreen(
            onOpenMonitor = { go(R.DEVICE_MONITOR) },
            onOpenExtra = { go(R.DEVICE_EXTRA) },
            onOpenOther = { go(R.DEVICE_OTHER) },
            onOpenAbout = { go(R.DEVICE_ABOUT) },
            onOpenDevices = { go(R.DEVICES) },
            onOpenSupport = { go(R.SUPPORT) },
            onOpenKnowledge = { go(R.KNOWLEDGE) },
            onOpenCamera = { go(R.DEVICE_CAMERA) },
            onOpenSettings = { go(R.DEVICE_SETTINGS) },
            onOpenMeasure = { go(R.MEASURE) },
            onOpenMicroCheck = { go(R.MICRO_CHECK) },
            onOpenTrends = { go(R.TRENDS) },
            onNavigate = go,
        )
        "app/ai-judgement?tab={tab}" -> AiJudgementScreen(
            onBack = back,
            onOpenClinical = { go(R.CLINICAL) },
            onNavigate = go,
            initialTab = arg("tab"),
        )
        "app/reverse-tracking" -> ReverseTrackingScreen(
            onOpenEvaluation = { go(R.aiJudgementRoute("hardware")) },
            onOpenReview = { go(R.REVIEW) },
            onNavigateModule = go,
        )
        "app/journey-live" -> A49JourneyLiveScreen(onBack = back, onOpen = go)
        "app/medication" -> MedicationScreen(onOpenClinical = { go(R.CLINICAL) }, onOpenSupport = { go(R.SUPPORT) }, onNavigate = go)
        "app/records" -> RecordsScreen(onOpenClinical = { go(R.CLINICAL) })
        "app/referral" -> ReferralScreen(onBack = back, onOpenClinical = { go(R.CLINICAL) }, onOpenHome = { go(R.HOME) })
        "app/data" -> DataHubScreen(onNavigate = go)
        "app/metric/{key}?tab={tab}" -> MetricArchiveScreen(
            metricCode = arg("key").orEmpty(),
            initialTab = arg("tab"),
            onBack = back,
            onOpenMeasure = { go(R.MEASURE) },
            onOpenTrends = { go(R.TRENDS) },
            onOpenEcg = { go(R.ECG) },
            onNavigate = go,
        )
        "app/ecg/archive" -> EcgArchiveScreen(onBack = back, onOpenEcg = { go(R.ECG) }, onNavigate = go)
        "app/micro-check/report" -> HealthGlanceReportScreen(onBack = back, onOpenMicroCheck = { go(R.MICRO_CHECK) }, onNavigate = go)
        "app/sport?tab={tab}" -> SportScreen(mode = arg("tab"), onBack = back, onConnect = { go(R.DEVICES) }, onNavigate = go)
        "app/osas" -> OsahsScreen(onBack = back, onConnect = { go(R.DEVICES) }, onNavigate = go)
        "app/women" -> WomenHealthScreen(onBack = back, onConnect = { go(R.DEVICES) }, onNavigate = go)
        "app/report" -> HealthReportScreen(onBack = back, onNavigate = go)
        "app/messages" -> MessageCenterScreen(onRoute = go)
        "app/device/manage" -> DeviceManageScreen(onBack = back, onSwitch = { go(R.DEVICES) }, onNavigate = go)
        "app/demo-tour" -> InvestorDemoScreen(onBack = back, onOpenRoute = go)
        "app/search" -> GlobalSearchScreen(onBack = back, onNavigate = go)
        "app/conditions/{id}" -> A69ConditionDetailScreen(
            diseaseId = arg("id"),
            onBack = back,
            onOpenFormulas = { go(R.FORMULAS) },
            onOpenHerbs = { go(R.HERBS) },
            onOpenClinics = { go(R.CLINICS) },
            onOpenClinic = { id -> go(R.clinicRoute(id)) },
            onNavigate = go,
        )
        "app/herbs" -> A70HerbArchiveScreen(
            onBack = back,
            onOpenMall = { go(R.MALL) },
            onOpenRx = { go(R.CLINICAL_RX) },
            onOpenClinics = { go(R.CLINICS) },
            onPhotoRecognize = { go(R.HERB_LENS) },
            onTabSelected = go,
        )
        "app/herbs/lens" -> HerbLensScreen(onBack = back, onOpenHerbArchive = { go(R.HERBS) })
        "app/formulas" -> A71FormulaLibraryScreen(onBack = back, onTabSelected = go)
        "app/clinics" -> A72ClinicsScreen(onOpenClinic = { id -> go(R.clinicRoute(id)) }, onNavigate = go)
        "app/clinics/tier/{tier}" -> A72ClinicsScreen(onOpenClinic = { id -> go(R.clinicRoute(id)) }, onNavigate = go, initialTier = arg("tier"))
        "app/clinics/{id}" -> A73ClinicDetailScreen(clinicId = arg("id"), onBack = back, onNavigate = go)
        "app/credential-verify" -> A88CredentialVerifyScreen(onBack = back)
        "app/health/hospital-report" -> A89HospitalReportScreen(onBack = back, onRecognize = { go(R.LAB_VISION) })
        "app/health/lab-vision" -> A94LabVisionScreen(onBack = back)
        "app/exam-conclusion" -> ExamConclusionScreen(onNavigate = go)
        "app/mall/merchant" -> A90MerchantStoreScreen(onBack = back)
        "app/mall/cross-border" -> A91CrossBorderScreen(onBack = back)
        "app/mall/cross-border/order" -> A92CrossBorderOrderScreen(onBack = back)
        "app/herbal-tea" -> HerbalTeaScreen(onBack = back, onNavigate = go)
        "app/health" -> HealthHubScreen(onNavigate = go)
        "app/service" -> ServiceHubScreen(onBack = back, onNavigate = go)
        "app/mall/product/{id}" -> ProductScreen(
            productId = arg("id").orEmpty(),
            onBack = back,
            onOpenCart = { go(R.CART) },
            onOpenAddresses = { go(R.ADDRESSES) },
            onOpenOrders = { go(R.ORDERS) },
        )
        "app/mall/classic" -> MallScreen(
            onOpenBrand = { go(R.aboutRoute("brand")) },
            onOpenDrugstore = { go(R.CLINICAL_DRUGSTORE) },
            onOpenPackages = { go(R.PACKAGES_ROOT) },
            onOpenModelmap = { go(R.MODELMAP) },
            onOpenHerbs = { go(R.HERBS) },
            onNavigateModule = go,
        )
        "app/today" -> TodayTasksScreen(
            onOpenExecution = { go(R.EXECUTION) },
            onOpenReview = { go(R.REVIEW) },
            onOpenClinical = { go(R.CLINICAL) },
            onOpenClinicalConsult = { go(R.CLINICAL_CONSULT) },
            onOpenMedication = { go(R.MEDICATION) },
            onDiseaseSelected = { id -> go(R.conditionRoute(id)) },
            onNavigate = go,
        )
        "app/account" -> MeScreen(
            onOpenFamily = { go(R.FAMILY) },
            onOpenAddresses = { go(R.ADDRESSES) },
            onOpenSupport = { go(R.SUPPORT) },
            onOpenService = { go(R.SERVICE) },
            onOpenBooking = { go(R.BOOKING) },
            onOpenJourneyLive = { go(R.JOURNEY_LIVE) },
            onOpenPrivacy = { go(R.PRIVACY) },
            onOpenAbout = { go(R.aboutRoute("brand")) },
            onOpenProfessional = { go(R.aboutRoute("professional")) },
            onOpenWhy = { go(R.aboutRoute("why")) },
            onOpenOverview = { go(R.HEALTH) },
            onOpenDataCenter = { go(R.DATA) },
            onOpenDisclosure = { go(R.aboutRoute("disclosure")) },
            onOpenBrand = { go(R.aboutRoute("brand")) },
            onOpenMessages = { go(R.MESSAGES) },
            onOpenPackages = { go(R.PACKAGES_ROOT) },
            onOpenGroup = { go(R.GROUP) },
            onOpenAddressBook = { go(R.ADDRESSES) },
            onOpenRecords = { go(R.RECORDS) },
            onOpenPlatformAdmin = { go(R.PLATFORM_ADMIN) },
            onNavigate = go,
            onLogout = {
                ProductionApi.clearToken(context)
                controller.navigate(R.LOGIN) { popUpTo(controller.graph.startDestinationId) { inclusive = false }; launchSingleTop = true }
            },
        )
        "app/member/center" -> MemberCenterScreen(
            onBack = back,
            onOpenJoin = { go("app/member/join") },
            onOpenContract = { id -> go("app/member/contract/$id") },
        )
        "app/member/join" -> MemberJoinScreen(onBack = back, onOpenContract = { id -> go("app/member/contract/$id") })
        "app/member/contract/{id}" -> MemberContractScreen(subscriptionId = arg("id").orEmpty(), onBack = back)
        else -> Placeholder(page, go)
    }
}

/** 尚无界面的页面：显示占位页，可回今日。 */
@Composable
private fun Placeholder(page: AppPage, go: (String) -> Unit) {
    // The placeholder shows the page's own id and title. Its only action goes forward to R.HOME
    // through `go`; it doesn't go back, so the entry that led here stays on the stack.
    PlaceholderScreen(pageId = page.id, title = page.title, onEnter = { go(R.HOME) })
}
