/*
 * Records one condition's version, status label and three separate review results.
 */
package com.vellenex.app.ui.service

data class CondApproval(val condition: String, val version: String, val statusLabel: String, val medicalReview: String, val serviceReview: String, val contentReview: String)
