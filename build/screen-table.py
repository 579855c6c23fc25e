#!/usr/bin/env python3
"""Developer tool: writes src/main/java/com/vellenex/app/PageContent.kt, the route -> screen table of the
NavHost. A screen whose file is on build/kept-out.txt shows the placeholder (its name stays beside it);
rerun after taking screens in. Usage: python3 build/screen-table.py [root] [ScreenA,ScreenB to force out]"""
import os, re, sys
root = sys.argv[1] if len(sys.argv) > 1 else '.'
src = os.path.join(root, 'src/main/java/com/vellenex/app')
kept = set(l.strip() for l in open(os.path.join(root, 'build/kept-out.txt')) if l.strip())
force_placeholder = set(sys.argv[2].split(',')) if len(sys.argv) > 2 and sys.argv[2] else set()
# screen -> (package, file)
decl = {}
for dp, _, fs in os.walk(os.path.join(src, 'ui')):
    for f in fs:
        if not f.endswith('.kt'): continue
        p = os.path.join(dp, f); s = open(p).read()
        pkg = re.search(r'^package (\S+)', s, re.M).group(1)
        for m in re.finditer(r'^(?:@Composable\s+)?(?:internal )?fun ([A-Z]\w*)\(', s, re.M):
            rel = os.path.relpath(p, root)
            decl.setdefault(m.group(1), []).append((pkg, rel))
def avail(name):
    if name in force_placeholder: return None
    for pkg, rel in decl.get(name, []):
        if rel not in kept: return pkg
    return None

E = []  # (route, screen, call)
def e(route, screen, call): E.append((route, screen, call))
e("app/splash", "A01SplashScreen", '''A01SplashScreen(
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
        )''')
e("app/login", "A02LoginScreen", '''A02LoginScreen(
            onEnterHome = {
                controller.navigate(R.HOME) { popUpTo(controller.graph.startDestinationId) { inclusive = true }; launchSingleTop = true }
            },
            onBackToSplash = { if (!controller.popBackStack(R.SPLASH, inclusive = false)) controller.navigate(R.SPLASH) },
            onOpenPrivacy = { go(R.PRIVACY) },
            onOpenDisclosure = { go(R.aboutRoute("disclosure")) },
        )''')
e("app/home", "A03HomeScreen", "A03HomeScreen(onNavigate = go)")
e("app/intel", "IntelBriefScreen", "IntelBriefScreen(onBack = back, onNavigate = go)")
for fr in ["Layers:app/steady/layers", "Hdeb:app/steady/hdeb", "Methods:app/steady/methods", "Rebuild:app/steady/rebuild", "ChannelMap:app/steady/channel-map"]:
    pass
e("app/steady/layers", "SteadyFrameworkScreen", "SteadyFrameworkScreen(frame = SteadyFrame.Layers, onNavigate = go)")
e("app/steady/hdeb", "SteadyFrameworkScreen", "SteadyFrameworkScreen(frame = SteadyFrame.Hdeb, onNavigate = go)")
e("app/steady/methods", "SteadyFrameworkScreen", "SteadyFrameworkScreen(frame = SteadyFrame.Methods, onNavigate = go)")
e("app/steady/rebuild", "SteadyFrameworkScreen", "SteadyFrameworkScreen(frame = SteadyFrame.Rebuild, onNavigate = go)")
e("app/steady/channel-map", "SteadyFrameworkScreen", "SteadyFrameworkScreen(frame = SteadyFrame.ChannelMap, onNavigate = go)")
e("app/transparency", "TransparencyScreen", "TransparencyScreen(onBack = back)")
e("app/data-transparency", "DataTransparencyScreen", "DataTransparencyScreen(onBack = back, onNavigate = go)")
e("app/goal", "A04GoalScreen", "A04GoalScreen(onBack = back, onNavigate = go)")
e("app/onboarding", "A05OnboardingScreen", "A05OnboardingScreen(onNavigate = go)")
e("app/devices", "DeviceBindScreen", '''DeviceBindScreen(
            onOpenTrends = { go(R.TRENDS) },
            onOpenDeviceSettings = { go(R.DEVICE_SETTINGS) },
            onNextStep = { go(R.TRENDS) },
            onTabSelected = go,
        )''')
e("app/trends", "TrendsScreen", "TrendsScreen(onOpenDevices = { go(R.DEVICES) }, onNavigate = go)")
e("app/layers?tab={tab}", "LayersScreen", '''LayersScreen(
            tab = arg("tab"),
            onOpenGoal = { go(R.GOAL) },
            onOpenAiJudgement = { go(R.AI_JUDGEMENT_ROOT) },
            onOpenJourney = { go(R.planRoute("basis")) },
            onNavigate = go,
        )''')
e("app/plan?tab={tab}", "PlanExplainScreen", '''PlanExplainScreen(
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
        )''')
e("app/chronic", "A84MyChronicScreen", "A84MyChronicScreen(onNavigate = go)")
e("app/chronic/guide", "ChronicGuideScreen", "ChronicGuideScreen(onNavigate = go)")
e("app/packages?tab={tab}", "PackagesScreen", '''PackagesScreen(
            onOpenConfirm = { tierId -> go(R.confirmRoute(tierId)) },
            onNavigateModule = go,
            onOrder = { go(R.CONFIRM) },
            onCancel = back,
        )''')
# 套餐对比 is the packages screen: it compares the tiers of the picked pathway
e("app/packages/compare", "PackagesScreen", '''PackagesScreen(
            onOpenConfirm = { tierId -> go(R.confirmRoute(tierId)) },
            onNavigateModule = go,
            onOrder = { go(R.CONFIRM) },
            onCancel = back,
        )''')
e("app/packages/pathway/{pathway}?tier={tier}", "PackageLandingScreen", '''PackageLandingScreen(
            pathway = arg("pathway"),
            onOpenCompare = { _, _ -> go(R.PACKAGES_COMPARE) },
            onOpenAll = { go(R.PACKAGES_ROOT) },
            onOpenRecommendation = go,
        )''')
e("app/confirm", "ConfirmOrderScreen", '''ConfirmOrderScreen(
            tierId = null,
            onBack = back,
            onOpenTasks = { go(R.TASKS) },
            onOpenMe = { go(R.ME) },
            onOpenOnboarding = { go(R.ONBOARDING) },
            onNavigateModule = go,
        )''')
e("app/confirm/{tierId}", "ConfirmOrderScreen", '''ConfirmOrderScreen(
            tierId = arg("tierId"),
            onBack = back,
            onOpenTasks = { go(R.TASKS) },
            onOpenMe = { go(R.ME) },
            onOpenOnboarding = { go(R.ONBOARDING) },
            onNavigateModule = go,
        )''')
e("app/metric", "DataRecordsScreen", "DataRecordsScreen(onNavigate = go)")
e("app/tasks", "TodayTasksScreen", '''TodayTasksScreen(
            onOpenExecution = { go(R.EXECUTION) },
            onOpenReview = { go(R.REVIEW) },
            onOpenClinical = { go(R.CLINICAL) },
            onOpenClinicalConsult = { go(R.CLINICAL_CONSULT) },
            onOpenMedication = { go(R.MEDICATION) },
            onDiseaseSelected = { id -> go(R.conditionRoute(id)) },
            onNavigate = go,
        )''')
e("app/execution", "ExecutionScreen", '''ExecutionScreen(
            onBack = back,
            onOpenReview = { go(R.REVIEW) },
            onNavigate = go,
        )''')
e("app/review", "ReviewScreen", "ReviewScreen(onOpenClinical = { go(R.CLINICAL) }, onNavigateModule = go)")
e("app/family", "FamilyScreen", "FamilyScreen(onBackToMe = { go(R.ME) }, onNavigateModule = go)")
e("app/elder", "ElderModeScreen", "ElderModeScreen(onBack = back, onNavigateModule = go)")
e("app/addresses", "AddressBookScreen", "AddressBookScreen(onBack = back, onNavigateModule = go)")
e("app/group", "A75GroupScreen", "A75GroupScreen(onBack = back)")
e("app/mall", "MallScreen", '''MallScreen(
            onOpenBrand = { go(R.aboutRoute("brand")) },
            onOpenDrugstore = { go(R.CLINICAL_DRUGSTORE) },
            onOpenPackages = { go(R.PACKAGES_ROOT) },
            onOpenModelmap = { go(R.MODELMAP) },
            onOpenHerbs = { go(R.HERBS) },
            onNavigateModule = go,
        )''')
e("app/orders", "OrdersScreen", "OrdersScreen(onBack = back, onNavigate = go)")
e("app/orders/{id}", "OrderDetailScreen", '''OrderDetailScreen(
            orderId = arg("id").orEmpty(),
            onBack = back,
            onOpenAfterSale = { caseId -> go(R.afterSaleDetailRoute(caseId)) },
            onOpenCart = { go(R.CART) },
            onNavigate = go,
        )''')
e("app/after-sales/{caseId}", "AfterSaleDetailScreen", 'AfterSaleDetailScreen(caseId = arg("caseId").orEmpty(), onBack = back)')
e("app/discover", "DiscoverScreen", '''DiscoverScreen(
            onBack = back,
            onOpenProduct = { id -> go(R.productRoute(id)) },
            onOpenCart = { go(R.CART) },
            onOpenAi = { go(R.AI_SHOP) },
            onOpenPackages = { go(R.PACKAGES_ROOT) },
            onTab = go,
        )''')
e("app/ai", "AiAdvisorScreen", '''AiAdvisorScreen(
            onBack = back,
            onOpenProduct = { id -> go(R.productRoute(id)) },
            onOpenCart = { go(R.CART) },
        )''')
e("app/cart", "CartScreen", "CartScreen(onBack = back, onOpenMall = { go(R.MALL) }, onCheckout = { go(R.CHECKOUT) })")
e("app/product/{id}", "ProductScreen", '''ProductScreen(
            productId = arg("id").orEmpty(),
            onBack = back,
            onOpenCart = { go(R.CART) },
            onOpenAddresses = { go(R.ADDRESSES) },
            onOpenOrders = { go(R.ORDERS) },
        )''')
e("app/checkout", "CheckoutScreen", '''CheckoutScreen(
            onBack = back,
            onOpenMall = { go(R.MALL) },
            onOpenAddresses = { go(R.ADDRESSES) },
            onDone = { go(R.ORDERS) },
        )''')
e("app/clinical", "ClinicalScreen", "ClinicalScreen(onNavigate = go)")
e("app/clinical/consult", "ClinicalConsultScreen", "ClinicalConsultScreen(onBack = back, onNavigate = go)")
e("app/clinical/care", "CareMessageScreen", "CareMessageScreen(onBack = back)")
e("app/clinical/rx", "ClinicalRxScreen", "ClinicalRxScreen(onBack = back, onNavigate = go)")
e("app/clinical/pharmacy", "ClinicalPharmacyScreen", "ClinicalPharmacyScreen(onBack = back, onNavigate = go)")
e("app/clinical/drugstore", "ClinicalDrugstoreScreen", "ClinicalDrugstoreScreen(onToast = toast, onNavigate = go)")
e("app/clinical/safety", "ClinicalSafetyScreen", "ClinicalSafetyScreen(onBack = back)")
e("app/me", "MeScreen", '''MeScreen(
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
        )''')
e("app/more", "MoreScreen", "MoreScreen(onBack = back, onNavigate = go)")
e("app/platform-admin", "PlatformAdminScreen", "PlatformAdminScreen(onBack = back)")
e("app/knowledge", "A19KnowledgeScreen", "A19KnowledgeScreen(onBack = back, onOpen = go)")
e("app/support", "A20SupportScreen", "A20SupportScreen(onOpen = go)")
e("app/privacy", "A21PrivacyScreen", "A21PrivacyScreen(onNavigateModule = go)")
e("app/legal", "LegalScreen", "LegalScreen()")
e("app/about?tab={tab}", "AboutScreen", 'AboutScreen(start = arg("tab"), onBack = back, onNavigate = go)')
e("app/assistant", "A28AssistantScreen", "A28AssistantScreen(onBack = back, onOpen = go)")
e("app/baseline", "A31BaselineScreen", "A31BaselineScreen(onBack = back, onOpenReview = { go(R.REVIEW) }, onNavigate = go)")
e("app/booking", "BookingScreen", "BookingScreen(onBack = back, onNavigate = go)")
e("app/deeplink", "A34DeepLinkScreen", "A34DeepLinkScreen(onBack = back)")
e("app/conditions", "A35ConditionsScreen", "A35ConditionsScreen(onOpen = go)")
e("app/modelmap", "A36ModelMapScreen", "A36ModelMapScreen(onBack = back, onOpen = go)")
e("app/measure", "MeasureScreen", '''MeasureScreen(
            onBack = back,
            onOpenEcg = { go(R.ECG) },
            onOpenMicroCheck = { go(R.MICRO_CHECK) },
            onOpenDeviceSettings = { go(R.DEVICE_SETTINGS) },
            onOpenDevices = { go(R.DEVICES) },
            onToast = toast,
            onNavigate = go,
        )''')
e("app/micro-check", "MicroCheckScreen", '''MicroCheckScreen(
            onBack = back,
            onOpenMeasure = { go(R.MEASURE) },
            onOpenTrends = { go(R.TRENDS) },
            onOpenReport = { go(R.MICRO_CHECK_REPORT) },
            onNavigate = go,
        )''')
e("app/device-settings", "DeviceSettingsScreen", '''DeviceSettingsScreen(
            onBack = back,
            onOpenDevices = { go(R.DEVICES) },
            onOpenDeviceManage = { go(R.DEVICE_MANAGE) },
            onNavigate = go,
        )''')
e("app/device/monitor", "DeviceMonitorScreen", "DeviceMonitorScreen(onBack = back, onNavigate = go)")
e("app/device/other", "DeviceOtherScreen", "DeviceOtherScreen(onBack = back, onNavigate = go)")
e("app/device/about", "DeviceAboutScreen", "DeviceAboutScreen(onBack = back, onBindDevice = { go(R.DEVICES) }, onNavigate = go)")
e("app/device/camera", "DeviceCameraScreen", "DeviceCameraScreen(onBack = back, onOpenDevices = { go(R.DEVICES) }, onNavigate = go)")
e("app/device/extra", "DeviceExtraSettingsScreen", "DeviceExtraSettingsScreen(onBack = back, onBindDevice = { go(R.DEVICES) }, onNavigate = go)")
e("app/sleep-detail", "SleepDetailScreen", '''SleepDetailScreen(
            onBack = back,
            onOpenTrends = { go(R.TRENDS) },
            onOpenArchive = { navigateToSleep(controller) },
            onNavigate = go,
        )''')
e("app/composition", "CompositionScreen", "CompositionScreen(onBack = back, onOpenDeviceSettings = { go(R.DEVICE_SETTINGS) }, onNavigate = go)")
e("app/ecg", "EcgScreen", '''EcgScreen(
            onBack = back,
            onOpenMeasure = { go(R.MEASURE) },
            onOpenArchive = { go(R.ECG_ARCHIVE) },
            onNavigate = go,
        )''')
e("app/device-hub", "DeviceHubScreen", '''DeviceHubScreen(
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
        )''')
e("app/ai-judgement?tab={tab}", "AiJudgementScreen", '''AiJudgementScreen(
            onBack = back,
            onOpenClinical = { go(R.CLINICAL) },
            onNavigate = go,
            initialTab = arg("tab"),
        )''')
e("app/reverse-tracking", "ReverseTrackingScreen", '''ReverseTrackingScreen(
            onOpenEvaluation = { go(R.aiJudgementRoute("hardware")) },
            onOpenReview = { go(R.REVIEW) },
            onNavigateModule = go,
        )''')
e("app/journey-live", "A49JourneyLiveScreen", "A49JourneyLiveScreen(onBack = back, onOpen = go)")
e("app/medication", "MedicationScreen", "MedicationScreen(onOpenClinical = { go(R.CLINICAL) }, onOpenSupport = { go(R.SUPPORT) }, onNavigate = go)")
e("app/records", "RecordsScreen", "RecordsScreen(onOpenClinical = { go(R.CLINICAL) })")
e("app/referral", "ReferralScreen", "ReferralScreen(onBack = back, onOpenClinical = { go(R.CLINICAL) }, onOpenHome = { go(R.HOME) })")
e("app/data", "DataHubScreen", "DataHubScreen(onNavigate = go)")
e("app/metric/{key}?tab={tab}", "MetricArchiveScreen", '''MetricArchiveScreen(
            metricCode = arg("key").orEmpty(),
            initialTab = arg("tab"),
            onBack = back,
            onOpenMeasure = { go(R.MEASURE) },
            onOpenTrends = { go(R.TRENDS) },
            onOpenEcg = { go(R.ECG) },
            onNavigate = go,
        )''')
e("app/ecg/archive", "EcgArchiveScreen", "EcgArchiveScreen(onBack = back, onOpenEcg = { go(R.ECG) }, onNavigate = go)")
e("app/micro-check/report", "HealthGlanceReportScreen", "HealthGlanceReportScreen(onBack = back, onOpenMicroCheck = { go(R.MICRO_CHECK) }, onNavigate = go)")
e("app/sport?tab={tab}", "SportScreen", 'SportScreen(mode = arg("tab"), onBack = back, onConnect = { go(R.DEVICES) }, onNavigate = go)')
e("app/osas", "OsahsScreen", "OsahsScreen(onBack = back, onConnect = { go(R.DEVICES) }, onNavigate = go)")
e("app/women", "WomenHealthScreen", "WomenHealthScreen(onBack = back, onConnect = { go(R.DEVICES) }, onNavigate = go)")
e("app/report", "HealthReportScreen", "HealthReportScreen(onBack = back, onNavigate = go)")
e("app/messages", "MessageCenterScreen", "MessageCenterScreen(onRoute = go)")
e("app/device/manage", "DeviceManageScreen", "DeviceManageScreen(onBack = back, onSwitch = { go(R.DEVICES) }, onNavigate = go)")
e("app/demo-tour", "InvestorDemoScreen", "InvestorDemoScreen(onBack = back, onOpenRoute = go)")
e("app/search", "GlobalSearchScreen", "GlobalSearchScreen(onBack = back, onNavigate = go)")
e("app/conditions/{id}", "A69ConditionDetailScreen", '''A69ConditionDetailScreen(
            diseaseId = arg("id"),
            onBack = back,
            onOpenFormulas = { go(R.FORMULAS) },
            onOpenHerbs = { go(R.HERBS) },
            onOpenClinics = { go(R.CLINICS) },
            onOpenClinic = { id -> go(R.clinicRoute(id)) },
            onNavigate = go,
        )''')
e("app/herbs", "A70HerbArchiveScreen", '''A70HerbArchiveScreen(
            onBack = back,
            onOpenMall = { go(R.MALL) },
            onOpenRx = { go(R.CLINICAL_RX) },
            onOpenClinics = { go(R.CLINICS) },
            onPhotoRecognize = { go(R.HERB_LENS) },
            onTabSelected = go,
        )''')
e("app/herbs/lens", "HerbLensScreen", "HerbLensScreen(onBack = back, onOpenHerbArchive = { go(R.HERBS) })")
e("app/formulas", "A71FormulaLibraryScreen", "A71FormulaLibraryScreen(onBack = back, onTabSelected = go)")
e("app/clinics", "A72ClinicsScreen", "A72ClinicsScreen(onOpenClinic = { id -> go(R.clinicRoute(id)) }, onNavigate = go)")
e("app/clinics/tier/{tier}", "A72ClinicsScreen", 'A72ClinicsScreen(onOpenClinic = { id -> go(R.clinicRoute(id)) }, onNavigate = go, initialTier = arg("tier"))')
e("app/clinics/{id}", "A73ClinicDetailScreen", 'A73ClinicDetailScreen(clinicId = arg("id"), onBack = back, onNavigate = go)')
e("app/credential-verify", "A88CredentialVerifyScreen", "A88CredentialVerifyScreen(onBack = back)")
e("app/health/hospital-report", "A89HospitalReportScreen", "A89HospitalReportScreen(onBack = back, onRecognize = { go(R.LAB_VISION) })")
e("app/health/lab-vision", "A94LabVisionScreen", "A94LabVisionScreen(onBack = back)")
e("app/exam-conclusion", "ExamConclusionScreen", "ExamConclusionScreen(onNavigate = go)")
e("app/mall/merchant", "A90MerchantStoreScreen", "A90MerchantStoreScreen(onBack = back)")
e("app/mall/cross-border", "A91CrossBorderScreen", "A91CrossBorderScreen(onBack = back)")
e("app/mall/cross-border/order", "A92CrossBorderOrderScreen", "A92CrossBorderOrderScreen(onBack = back)")
e("app/herbal-tea", "HerbalTeaScreen", "HerbalTeaScreen(onBack = back, onNavigate = go)")
e("app/health", "HealthHubScreen", "HealthHubScreen(onNavigate = go)")
e("app/service", "ServiceHubScreen", "ServiceHubScreen(onBack = back, onNavigate = go)")
# explicit-only routes
e("app/mall/product/{id}", "ProductScreen", '''ProductScreen(
            productId = arg("id").orEmpty(),
            onBack = back,
            onOpenCart = { go(R.CART) },
            onOpenAddresses = { go(R.ADDRESSES) },
            onOpenOrders = { go(R.ORDERS) },
        )''')
# the classic mall is the full mall screen (catalogue, filters, sort)
e("app/mall/classic", "MallScreen", '''MallScreen(
            onOpenBrand = { go(R.aboutRoute("brand")) },
            onOpenDrugstore = { go(R.CLINICAL_DRUGSTORE) },
            onOpenPackages = { go(R.PACKAGES_ROOT) },
            onOpenModelmap = { go(R.MODELMAP) },
            onOpenHerbs = { go(R.HERBS) },
            onNavigateModule = go,
        )''')
e("app/today", "TodayTasksScreen", '''TodayTasksScreen(
            onOpenExecution = { go(R.EXECUTION) },
            onOpenReview = { go(R.REVIEW) },
            onOpenClinical = { go(R.CLINICAL) },
            onOpenClinicalConsult = { go(R.CLINICAL_CONSULT) },
            onOpenMedication = { go(R.MEDICATION) },
            onDiseaseSelected = { id -> go(R.conditionRoute(id)) },
            onNavigate = go,
        )''')
# 我的权益 / account: the Me screen holds the account card and the entitlements
e("app/account", "MeScreen", '''MeScreen(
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
        )''')
e("app/member/center", "MemberCenterScreen", '''MemberCenterScreen(
            onBack = back,
            onOpenJoin = { go("app/member/join") },
            onOpenContract = { id -> go("app/member/contract/$id") },
        )''')
e("app/member/join", "MemberJoinScreen", '''MemberJoinScreen(onBack = back, onOpenContract = { id -> go("app/member/contract/$id") })''')
e("app/member/contract/{id}", "MemberContractScreen", 'MemberContractScreen(subscriptionId = arg("id").orEmpty(), onBack = back)')

imports = set(); lines = []; placeholders = []
for route, screen, call in E:
    pkg = avail(screen) if call else None
    if pkg:
        imports.add(f"{pkg}.{screen}")
        if "SteadyFrame." in call: imports.add("com.vellenex.app.ui.steady.SteadyFrame")
        lines.append(f'        "{route}" -> {call}')
    else:
        placeholders.append((route, screen, call is not None))
        why = "not in the build yet" if call else "declared nowhere in ui/"
        lines.append(f'        "{route}" -> Placeholder(page, go) // {screen}: {why}')
hdr = '''package com.vellenex.app

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.nav.AppPage
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.ui.placeholder.PlaceholderScreen
'''
hdr += ''.join(f"import {i}\n" for i in sorted(imports))
body = '''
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
''' + '\n'.join(lines) + '''
        else -> Placeholder(page, go)
    }
}

/** 尚无界面的页面：显示占位页，可回今日。 */
@Composable
private fun Placeholder(page: AppPage, go: (String) -> Unit) {
    PlaceholderScreen(pageId = page.id, title = page.title, onEnter = { go(R.HOME) })
}
'''
open(os.path.join(src, 'PageContent.kt'), 'w').write(hdr + body)
print("placeholders:", len(placeholders), "of", len(E))
for p in placeholders: print("  ", p[0], p[1], "" if p[2] else "(no screen in ui/)")
