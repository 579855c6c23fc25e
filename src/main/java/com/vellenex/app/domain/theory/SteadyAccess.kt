package com.vellenex.app.domain.theory

/**
 * Role-gated view over the framework. Pure decisions only.
 */
data class SteadyAccess(
    val role: SteadyRole,
    val canViewRaw: Boolean,
    val canViewFeatures: Boolean,
    val canViewSsi: Boolean,
    val canViewHypotheses: Boolean,
    val canViewPrescription: Boolean,
    val canSignMedical: Boolean,
    val canViewCommercial: Boolean,
    val canConfigureModel: Boolean,
    val canViewAudit: Boolean,
    val showFormulas: Boolean,
) {
    /** True if any of raw, features, SSI or audit is visible; commercial alone does not count. */
    val canViewAnything: Boolean get() = canViewRaw || canViewFeatures || canViewSsi || canViewAudit
}
