/*
 * Immutable value pairing a lesson's id and title with its result text.
 */
package com.vellenex.app.ui.family

data class FamilyLesson(val id: String, val title: String, val result: String)
