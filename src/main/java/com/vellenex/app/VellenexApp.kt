/*
 * Sets up process-wide state when the app starts. Each store, the workout tracker, feature flags,
 * analytics and the connectivity monitor are initialized with the application context. The
 * ServiceLocator is then built and started, and finally the account phone is reported to
 * LocalAccountScope.
 */
package com.vellenex.app

import android.app.Application
import android.content.Context
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.account.LocalAccountScope
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.net.ConnectivityMonitor
import com.vellenex.app.data.clinical.ChangeReviewStore
import com.vellenex.app.data.family.ElderModeStore
import com.vellenex.app.data.store.FsStore
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.RedFlagStore
import com.vellenex.app.domain.PhoneWorkoutTracker
import com.vellenex.app.domain.care.OpsFeatureFlags

/**
 * Application-scoped singletons live in [ServiceLocator].
 */
class VellenexApp : Application() {
    /**
     * Assigned only in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var locator: ServiceLocator
        private set

    override fun onCreate() {
        super.onCreate()
        PhoneWorkoutTracker.init(this)
        FsStore.init(this)
        OpsFeatureFlags.hydrate(this)
        FsAnalytics.init(this)
        DiseaseFocusStore.init(this)
        RedFlagStore.init(this)
        ElderModeStore.init(this)
        ChangeReviewStore.init(this)
        ConnectivityMonitor.init(this)
        // Built only after all the static init calls above have run.
        locator = ServiceLocator(this)
        locator.start()
        LocalAccountScope.onAccountKnown(this, ProductionApi.accountPhone(this))
    }
}
