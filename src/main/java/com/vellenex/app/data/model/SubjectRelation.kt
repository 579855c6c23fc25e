/*
 * Two-value tag for a Subject's relation; Subject defaults to Self.
 */
package com.vellenex.app.data.model

enum class SubjectRelation { Self, Family }
