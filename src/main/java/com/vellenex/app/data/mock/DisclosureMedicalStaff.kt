/*
 * Three plain strings making up the medical staff section of a disclosure.
 */
package com.vellenex.app.data.mock

data class DisclosureMedicalStaff(
    val entryTitle: String,
    val desc: String,
    val note: String,
)
