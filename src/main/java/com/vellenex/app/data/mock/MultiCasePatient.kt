/*
 * Holds a patient's name, age and gender as plain immutable values.
 */
package com.vellenex.app.data.mock

data class MultiCasePatient(
    val name: String,
    val age: Int,
    val gender: String,
)
