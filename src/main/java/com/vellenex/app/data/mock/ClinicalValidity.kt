/*
 * Three plain validity states, Valid, Reviewing and Invalid, with no fields.
 */
package com.vellenex.app.data.mock

enum class ClinicalValidity { Valid, Reviewing, Invalid }
