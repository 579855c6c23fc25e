/*
 * Pairs a ServiceFoundationRole with label and suggestion text as one immutable value.
 */
package com.vellenex.app.ui.service

data class ServiceFoundationMeta(val role: ServiceFoundationRole, val label: String, val suggestion: String)
