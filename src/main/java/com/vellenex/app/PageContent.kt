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
import com.vellenex.app.ui.A28AssistantScreen
import com.vellenex.app.ui.A88CredentialVerifyScreen
import com.vellenex.app.ui.A90MerchantStoreScreen
import com.vellenex.app.ui.address.AddressBookScreen
import com.vellenex.app.ui.chronic.A84MyChronicScreen
import com.vellenex.app.ui.chronic.ChronicGuideScreen
import com.vellenex.app.ui.clinical.CareMessageScreen
import com.vellenex.app.ui.clinical.ClinicalPharmacyScreen
import com.vellenex.app.ui.clinical.ClinicalSafetyScreen
import com.vellenex.app.ui.clinical.ClinicalScreen
import com.vellenex.app.ui.clinical.RecordsScreen
import com.vellenex.app.ui.clinical.ReferralScreen
import com.vellenex.app.ui.clinics.A72ClinicsScreen
import com.vellenex.app.ui.commerce.ProductScreen
import com.vellenex.app.ui.exam.ExamConclusionScreen
import com.vellenex.app.ui.family.ElderModeScreen
import com.vellenex.app.ui.goal.A04GoalScreen
import com.vellenex.app.ui.health.A89HospitalReportScreen
import com.vellenex.app.ui.health.A94LabVisionScreen
import com.vellenex.app.ui.health.DeviceAboutScreen
import com.vellenex.app.ui.health.DeviceCameraScreen
import com.vellenex.app.ui.health.DeviceExtraSettingsScreen
import com.vellenex.app.ui.health.EcgArchiveScreen
import com.vellenex.app.ui.health.EcgScreen
import com.vellenex.app.ui.health.MedicationScreen
import com.vellenex.app.ui.health.MessageCenterScreen
import com.vellenex.app.ui.herbs.HerbLensScreen
import com.vellenex.app.ui.main.A01SplashScreen
import com.vellenex.app.ui.main.A02LoginScreen
import com.vellenex.app.ui.mall.A91CrossBorderScreen
import com.vellenex.app.ui.mall.A92CrossBorderOrderScreen
import com.vellenex.app.ui.me.AboutScreen
import com.vellenex.app.ui.me.LegalScreen
import com.vellenex.app.ui.me.MoreScreen
import com.vellenex.app.ui.onboarding.A05OnboardingScreen
import com.vellenex.app.ui.orders.AfterSaleDetailScreen
import com.vellenex.app.ui.orders.OrderDetailScreen
import com.vellenex.app.ui.search.GlobalSearchScreen
import com.vellenex.app.ui.transparency.TransparencyScreen

/**
 * 路由 → 页面：每个登记路由调用 ui/ 下对应的界面；尚未进入构建的界面暂以占位页显示。
 * [args] 为路由模板里的参数（路径段与查询项）。
 */
@Composable
internal fun screenContent(page: AppPage, controller: NavHostController, args: Bundle?) {
    val context = LocalContext.current
    val toast = LocalFsToast.current
    val go: (String) -> Unit = { controller.fsNavigate(it) }
    val back: () -> Unit = { controller.fsBack(page.route) }
    fun arg(name: String): String? = args?.getString(name)
    when (page.route) {
        "app/splash" -> A01SplashScreen(
            onEnter = {
                // 已登录直接进今日（开机页出栈）；未登录去登录页，开机页留在其下。
                if (ProductionApi.token(context) != null) {
                    controller.navigate(R.HOME) { popUpTo(R.SPLASH) { inclusive = true }; launchSingleTop = true }
                } else {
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
        "app/home" -> Placeholder(page, go) // A03HomeScreen: declared nowhere in ui/
        "app/intel" -> Placeholder(page, go) // IntelBriefScreen: not in the build yet
        "app/steady/layers" -> Placeholder(page, go) // SteadyFrameworkScreen: not in the build yet
        "app/steady/hdeb" -> Placeholder(page, go) // SteadyFrameworkScreen: not in the build yet
        "app/steady/methods" -> Placeholder(page, go) // SteadyFrameworkScreen: not in the build yet
        "app/steady/rebuild" -> Placeholder(page, go) // SteadyFrameworkScreen: not in the build yet
        "app/steady/channel-map" -> Placeholder(page, go) // SteadyFrameworkScreen: not in the build yet
        "app/transparency" -> TransparencyScreen(onBack = back)
        "app/data-transparency" -> Placeholder(page, go) // DataTransparencyScreen: not in the build yet
        "app/goal" -> A04GoalScreen(onBack = back, onNavigate = go)
        "app/onboarding" -> A05OnboardingScreen(onNavigate = go)
        "app/devices" -> Placeholder(page, go) // DeviceBindScreen: not in the build yet
        "app/trends" -> Placeholder(page, go) // TrendsScreen: not in the build yet
        "app/layers?tab={tab}" -> Placeholder(page, go) // LayersScreen: not in the build yet
        "app/plan?tab={tab}" -> Placeholder(page, go) // PlanExplainScreen: not in the build yet
        "app/chronic" -> A84MyChronicScreen(onNavigate = go)
        "app/chronic/guide" -> ChronicGuideScreen(onNavigate = go)
        "app/packages?tab={tab}" -> Placeholder(page, go) // PackagesScreen: not in the build yet
        "app/packages/compare" -> Placeholder(page, go) // PackagesCompareScreen: declared nowhere in ui/
        "app/packages/pathway/{pathway}?tier={tier}" -> Placeholder(page, go) // PackageLandingScreen: not in the build yet
        "app/confirm" -> Placeholder(page, go) // ConfirmOrderScreen: not in the build yet
        "app/confirm/{tierId}" -> Placeholder(page, go) // ConfirmOrderScreen: not in the build yet
        "app/metric" -> Placeholder(page, go) // DataRecordsScreen: not in the build yet
        "app/tasks" -> Placeholder(page, go) // TodayTasksScreen: not in the build yet
        "app/execution" -> Placeholder(page, go) // ExecutionScreen: not in the build yet
        "app/review" -> Placeholder(page, go) // ReviewScreen: not in the build yet
        "app/family" -> Placeholder(page, go) // FamilyScreen: not in the build yet
        "app/elder" -> ElderModeScreen(onBack = back, onNavigateModule = go)
        "app/addresses" -> AddressBookScreen(onBack = back, onNavigateModule = go)
        "app/group" -> Placeholder(page, go) // A75GroupScreen: not in the build yet
        "app/mall" -> Placeholder(page, go) // MallScreen: not in the build yet
        "app/orders" -> Placeholder(page, go) // OrdersScreen: not in the build yet
        "app/orders/{id}" -> OrderDetailScreen(
            orderId = arg("id").orEmpty(),
            onBack = back,
            onOpenAfterSale = { caseId -> go(R.afterSaleDetailRoute(caseId)) },
            onOpenCart = { go(R.CART) },
            onNavigate = go,
        )
        "app/after-sales/{caseId}" -> AfterSaleDetailScreen(caseId = arg("caseId").orEmpty(), onBack = back)
        "app/discover" -> Placeholder(page, go) // DiscoverScreen: not in the build yet
        "app/ai" -> Placeholder(page, go) // AiAdvisorScreen: not in the build yet
        "app/cart" -> Placeholder(page, go) // CartScreen: not in the build yet
        "app/product/{id}" -> ProductScreen(
            productId = arg("id").orEmpty(),
            onBack = back,
            onOpenCart = { go(R.CART) },
            onOpenAddresses = { go(R.ADDRESSES) },
            onOpenOrders = { go(R.ORDERS) },
        )
        "app/checkout" -> Placeholder(page, go) // CheckoutScreen: not in the build yet
        "app/clinical" -> ClinicalScreen(onNavigate = go)
        "app/clinical/consult" -> Placeholder(page, go) // ClinicalConsultScreen: not in the build yet
        "app/clinical/care" -> CareMessageScreen(onBack = back)
        "app/clinical/rx" -> Placeholder(page, go) // ClinicalRxScreen: not in the build yet
        "app/clinical/pharmacy" -> ClinicalPharmacyScreen(onBack = back, onNavigate = go)
        "app/clinical/drugstore" -> Placeholder(page, go) // ClinicalDrugstoreScreen: not in the build yet
        "app/clinical/safety" -> ClinicalSafetyScreen(onBack = back)
        "app/me" -> Placeholder(page, go) // MeScreen: not in the build yet
        "app/more" -> MoreScreen(onBack = back, onNavigate = go)
        "app/platform-admin" -> Placeholder(page, go) // PlatformAdminScreen: not in the build yet
        "app/knowledge" -> A19KnowledgeScreen(onBack = back, onOpen = go)
        "app/support" -> Placeholder(page, go) // A20SupportScreen: not in the build yet
        "app/privacy" -> Placeholder(page, go) // A21PrivacyScreen: not in the build yet
        "app/legal" -> LegalScreen()
        "app/about?tab={tab}" -> AboutScreen(start = arg("tab"), onBack = back, onNavigate = go)
        "app/assistant" -> A28AssistantScreen(onBack = back, onOpen = go)
        "app/baseline" -> Placeholder(page, go) // A31BaselineScreen: not in the build yet
        "app/booking" -> Placeholder(page, go) // BookingScreen: not in the build yet
        "app/deeplink" -> Placeholder(page, go) // A34DeepLinkScreen: not in the build yet
        "app/conditions" -> Placeholder(page, go) // A35ConditionsScreen: not in the build yet
        "app/modelmap" -> Placeholder(page, go) // A36ModelMapScreen: not in the build yet
        "app/measure" -> Placeholder(page, go) // MeasureScreen: not in the build yet
        "app/micro-check" -> Placeholder(page, go) // MicroCheckScreen: not in the build yet
        "app/device-settings" -> Placeholder(page, go) // DeviceSettingsScreen: not in the build yet
        "app/device/monitor" -> Placeholder(page, go) // DeviceMonitorScreen: not in the build yet
        "app/device/other" -> Placeholder(page, go) // DeviceOtherScreen: declared nowhere in ui/
        "app/device/about" -> DeviceAboutScreen(onBack = back, onBindDevice = { go(R.DEVICES) }, onNavigate = go)
        "app/device/camera" -> DeviceCameraScreen(onBack = back, onOpenDevices = { go(R.DEVICES) }, onNavigate = go)
        "app/device/extra" -> DeviceExtraSettingsScreen(onBack = back, onBindDevice = { go(R.DEVICES) }, onNavigate = go)
        "app/sleep-detail" -> Placeholder(page, go) // SleepDetailScreen: not in the build yet
        "app/composition" -> Placeholder(page, go) // CompositionScreen: not in the build yet
        "app/ecg" -> EcgScreen(
            onBack = back,
            onOpenMeasure = { go(R.MEASURE) },
            onOpenArchive = { go(R.ECG_ARCHIVE) },
            onNavigate = go,
        )
        "app/device-hub" -> Placeholder(page, go) // DeviceHubScreen: not in the build yet
        "app/ai-judgement?tab={tab}" -> Placeholder(page, go) // AiJudgementScreen: not in the build yet
        "app/reverse-tracking" -> Placeholder(page, go) // ReverseTrackingScreen: not in the build yet
        "app/journey-live" -> Placeholder(page, go) // A49JourneyLiveScreen: not in the build yet
        "app/medication" -> MedicationScreen(onOpenClinical = { go(R.CLINICAL) }, onOpenSupport = { go(R.SUPPORT) }, onNavigate = go)
        "app/records" -> RecordsScreen(onOpenClinical = { go(R.CLINICAL) })
        "app/referral" -> ReferralScreen(onBack = back, onOpenClinical = { go(R.CLINICAL) }, onOpenHome = { go(R.HOME) })
        "app/data" -> Placeholder(page, go) // DataHubScreen: not in the build yet
        "app/metric/{key}?tab={tab}" -> Placeholder(page, go) // MetricArchiveScreen: not in the build yet
        "app/ecg/archive" -> EcgArchiveScreen(onBack = back, onOpenEcg = { go(R.ECG) }, onNavigate = go)
        "app/micro-check/report" -> Placeholder(page, go) // HealthGlanceReportScreen: not in the build yet
        "app/sport?tab={tab}" -> Placeholder(page, go) // SportScreen: not in the build yet
        "app/osas" -> Placeholder(page, go) // OsahsScreen: not in the build yet
        "app/women" -> Placeholder(page, go) // WomenHealthScreen: not in the build yet
        "app/report" -> Placeholder(page, go) // HealthReportScreen: not in the build yet
        "app/messages" -> MessageCenterScreen(onRoute = go)
        "app/device/manage" -> Placeholder(page, go) // DeviceManageScreen: not in the build yet
        "app/demo-tour" -> Placeholder(page, go) // InvestorDemoScreen: not in the build yet
        "app/search" -> GlobalSearchScreen(onBack = back, onNavigate = go)
        "app/conditions/{id}" -> Placeholder(page, go) // A69ConditionDetailScreen: not in the build yet
        "app/herbs" -> Placeholder(page, go) // A70HerbArchiveScreen: not in the build yet
        "app/herbs/lens" -> HerbLensScreen(onBack = back, onOpenHerbArchive = { go(R.HERBS) })
        "app/formulas" -> Placeholder(page, go) // A71FormulaLibraryScreen: not in the build yet
        "app/clinics" -> A72ClinicsScreen(onOpenClinic = { id -> go(R.clinicRoute(id)) }, onNavigate = go)
        "app/clinics/tier/{tier}" -> A72ClinicsScreen(onOpenClinic = { id -> go(R.clinicRoute(id)) }, onNavigate = go)
        "app/clinics/{id}" -> Placeholder(page, go) // A73ClinicDetailScreen: not in the build yet
        "app/credential-verify" -> A88CredentialVerifyScreen(onBack = back)
        "app/health/hospital-report" -> A89HospitalReportScreen(onBack = back, onRecognize = { go(R.LAB_VISION) })
        "app/health/lab-vision" -> A94LabVisionScreen(onBack = back)
        "app/exam-conclusion" -> ExamConclusionScreen(onNavigate = go)
        "app/mall/merchant" -> A90MerchantStoreScreen(onBack = back)
        "app/mall/cross-border" -> A91CrossBorderScreen(onBack = back)
        "app/mall/cross-border/order" -> A92CrossBorderOrderScreen(onBack = back)
        "app/herbal-tea" -> Placeholder(page, go) // HerbalTeaScreen: declared nowhere in ui/
        "app/health" -> Placeholder(page, go) // HealthHubScreen: not in the build yet
        "app/service" -> Placeholder(page, go) // ServiceHubScreen: not in the build yet
        "app/mall/product/{id}" -> ProductScreen(
            productId = arg("id").orEmpty(),
            onBack = back,
            onOpenCart = { go(R.CART) },
            onOpenAddresses = { go(R.ADDRESSES) },
            onOpenOrders = { go(R.ORDERS) },
        )
        "app/mall/classic" -> Placeholder(page, go) // MallClassicScreen: declared nowhere in ui/
        "app/today" -> Placeholder(page, go) // TodayTasksScreen: not in the build yet
        "app/account" -> Placeholder(page, go) // AccountScreen: declared nowhere in ui/
        else -> Placeholder(page, go)
    }
}

/** 尚无界面的页面：显示占位页，可回今日。 */
@Composable
private fun Placeholder(page: AppPage, go: (String) -> Unit) {
    PlaceholderScreen(pageId = page.id, title = page.title, onEnter = { go(R.HOME) })
}
