/*
 * Holds every value the clinical screen's column content needs, and acts as a three-argument
 * function that Compose calls with the column scope, the composer and an int. Each call passes the
 * captured values to clinicalScreenColumnContent, followed by those three arguments. The
 * MutableState holders for the help item, ticket submission and expansion are the same objects the
 * caller holds, so the content and the caller see each other's writes. The two requesters and the
 * subject id State are shared in the same way.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.GoalSelection
import com.vellenex.app.data.mock.ClinicalEncounter
import kotlinx.coroutines.CoroutineScope

/** Column content of the clinical screen; forwards its captured values to the content function. */
internal class ClinicalScreenColumnContent(
    private val `$onNavigate`: (String) -> Unit,
    private val `$encounter`: ClinicalEncounter,
    private val `$title`: String,
    private val `$tone`: FsTone,
    private val `$menuItems`: List<ClinicalNavSubItem>,
    private val `$index`: Int,
    private val `$subtitle`: String,
    private val `$pendingItems`: List<ClinicalPendingItem>,
    private val `$pendingRequester`: BringIntoViewRequester,
    private val `$groups`: List<Any?>,
    private val `$scope`: CoroutineScope,
    private val `$context`: Context,
    private val `$toast`: (String) -> Unit,
    private val `$goalSelection`: GoalSelection,
    private val `$pendingCount`: Int,
    private val `$signedCount`: Int,
    private val `$signedEncounter`: ClinicalEncounter,
    private val `$signedRequester`: BringIntoViewRequester,
    private val `$role`: String,
    private val `$track`: List<Any?>,
    private val `$helpItem`: MutableState<ClinicalPendingItem?>,
    private val `$subjectId`: State<String>,
    private val `$ticketSubmitting`: MutableState<Boolean>,
    private val `$expanded`: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Only forwards: p3 is passed on untouched and nothing here reads or changes it.
     */
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        // The order must match clinicalScreenColumnContent's parameters exactly. pendingCount and
        // signedCount are both Int, encounter and signedEncounter are both ClinicalEncounter, and
        // the two requesters share a type, so a swap would still compile but would mix the pending
        // and signed data.
        clinicalScreenColumnContent(
            `$onNavigate`, `$encounter`, `$title`, `$tone`, `$menuItems`, `$index`, `$subtitle`, `$pendingItems`, `$pendingRequester`, `$groups`, `$scope`, `$context`, `$toast`, `$goalSelection`, `$pendingCount`, `$signedCount`, `$signedEncounter`, `$signedRequester`, `$role`, `$track`, `$helpItem`, `$subjectId`, `$ticketSubmitting`, `$expanded`, p1, p2, p3
        )
    }
}
