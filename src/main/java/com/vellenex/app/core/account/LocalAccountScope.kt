/*
 * Remembers the last account in private preferences and wipes local business stores when a
 * different account appears. The purge happens only inside onAccountKnown.
 */
package com.vellenex.app.core.account

import android.content.Context
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.booking.ClinicBookingStore
import com.vellenex.app.data.booking.PlatformServiceStore
import com.vellenex.app.data.booking.ServerEntitlementStore
import com.vellenex.app.data.clinical.ClinicalEventStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.privacy.AccessLogStore
import com.vellenex.app.data.privacy.ConsentStore
import com.vellenex.app.data.store.FsStore
import com.vellenex.app.data.support.NotificationStore
import com.vellenex.app.data.support.TicketStore
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.RedFlagStore

/** 记录最近使用的账号；切换到不同账号时清空本地业务数据，防止旧账号数据留给新账号。*/
object LocalAccountScope {

    private const val PREFS = "vellenex_account_scope"
    private const val KEY_ACCOUNT = "account_last"

    /**
     * Trims the saved id; a blank value counts as no account.
     */
    fun currentAccount(context: Context): String? =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_ACCOUNT, null)?.trim()?.takeIf { it.isNotEmpty() }

        fun onAccountKnown(context: Context, account: String?) {
        val id = account?.trim().orEmpty()
        // Blank or null accounts are ignored and leave the saved one.
        if (id.isBlank()) return
        val app = context.applicationContext
        val sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val prev = sp.getString(KEY_ACCOUNT, null)
        // The first account ever seen purges nothing; comparison is exact, so a difference in case
        // counts as a switch.
        if (prev != null && prev != id) {
            purgeLocalBusinessData()
        }
        // The new id is saved after the purge.
        sp.edit().putString(KEY_ACCOUNT, id).apply()
    }

    private fun purgeLocalBusinessData() {
        JourneyStore.clearLocalLedger()
        FsStore.clearLocal()
        MedicalStore.clearLocal()
        ClinicBookingStore.clearCache()
        TicketStore.clearCache()
        NotificationStore.clear()
        ClinicalEventStore.clear()
        ServerEntitlementStore.clear()
        PlatformServiceStore.clear()
        ConsentStore.clear()
        AddressBookStore.clearLocal()
        DiseaseFocusStore.clear()
        RedFlagStore.clear()
        // The subject session returns to self, alongside the cleared stores.
        SubjectSession.resetToSelf()
        AccessLogStore.clear()
    }
}
