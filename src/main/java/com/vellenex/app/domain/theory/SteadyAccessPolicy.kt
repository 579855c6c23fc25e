/*
 * Maps each SteadyRole to a fixed set of SteadyAccess flags and filters indicator lists by that
 * set. Callers first get an access from `of`, then pass it to `visibleIndicators`. The filter
 * reads canViewAnything, the role itself and canViewRaw, so changing a flag in `of` also changes
 * which indicators reach that role.
 */
package com.vellenex.app.domain.theory

object SteadyAccessPolicy {
    /**
     * familyHealthGranted is read only in the Family branch, and every other role ignores it.
     * Across all roles, only Doctor may sign medical content and only PlatformAdmin may configure
     * the model.
     */
    fun of(role: SteadyRole, familyHealthGranted: Boolean = true): SteadyAccess = when (role) {
        SteadyRole.User -> SteadyAccess(
            role, canViewRaw = false, canViewFeatures = true, canViewSsi = true,
            canViewHypotheses = true, canViewPrescription = true, canSignMedical = false,
            canViewCommercial = true, canConfigureModel = false, canViewAudit = false,
            showFormulas = true,
        )
        // Granted Family takes the User flags and swaps in its own role, so any edit to the User
        // flags also changes granted Family. Ungranted Family gets every flag false, which makes
        // canViewAnything false.
        SteadyRole.Family -> if (familyHealthGranted) {
            // Granted family members see exactly what the user sees.
            of(SteadyRole.User).copy(role = SteadyRole.Family)
        } else SteadyAccess(
            role, canViewRaw = false, canViewFeatures = false, canViewSsi = false,
            canViewHypotheses = false, canViewPrescription = false, canSignMedical = false,
            canViewCommercial = false, canConfigureModel = false, canViewAudit = false,
            showFormulas = false,
        )
        SteadyRole.Doctor -> SteadyAccess(
            role, canViewRaw = true, canViewFeatures = true, canViewSsi = true,
            canViewHypotheses = true, canViewPrescription = true, canSignMedical = true,
            canViewCommercial = false, canConfigureModel = false, canViewAudit = false,
            showFormulas = true,
        )
        SteadyRole.Pharmacist -> SteadyAccess(
            role, canViewRaw = true, canViewFeatures = true, canViewSsi = true,
            canViewHypotheses = true, canViewPrescription = true, canSignMedical = false,
            canViewCommercial = false, canConfigureModel = false, canViewAudit = false,
            showFormulas = true,
        )
        SteadyRole.Service -> SteadyAccess(
            role, canViewRaw = false, canViewFeatures = true, canViewSsi = true,
            canViewHypotheses = false, canViewPrescription = false, canSignMedical = false,
            canViewCommercial = true, canConfigureModel = false, canViewAudit = false,
            showFormulas = false,
        )
        // PlatformAdmin sees raw data, audit and commercial content and may configure the model,
        // but cannot see prescriptions or sign medical content.
        SteadyRole.PlatformAdmin -> SteadyAccess(
            role, canViewRaw = true, canViewFeatures = true, canViewSsi = true,
            canViewHypotheses = true, canViewPrescription = false, canSignMedical = false,
            canViewCommercial = true, canConfigureModel = true, canViewAudit = true,
            showFormulas = true,
        )
        SteadyRole.Auditor -> SteadyAccess(
            role, canViewRaw = true, canViewFeatures = true, canViewSsi = true,
            canViewHypotheses = true, canViewPrescription = true, canSignMedical = false,
            canViewCommercial = true, canConfigureModel = false, canViewAudit = true,
            showFormulas = true,
        )
    }

    /**
     * Filters the indicators down to those the given access level may see.
     */
    fun visibleIndicators(
        access: SteadyAccess,
        indicators: List<SteadyModel.Indicator>,
    ): List<SteadyModel.Indicator> = when {
        // The branches are checked in order. The Service branch must come before the canViewRaw
        // branch, because Service also lacks raw access and would otherwise get the looser non-raw
        // filter. For example, an Insufficient indicator outside the SSI is dropped for User and
        // Service but kept for Doctor.
        !access.canViewAnything -> emptyList()
        // Service sees only SSI members and indicators in Watch or Poor state.
        access.role == SteadyRole.Service -> indicators.filter { it.inSsi || it.status == SteadyModel.Status.Watch || it.status == SteadyModel.Status.Poor }
        // Non-raw roles don't see "insufficient" indicators outside the SSI.
        !access.canViewRaw -> indicators.filter { it.status != SteadyModel.Status.Insufficient || it.inSsi }
        else -> indicators
    }
}
