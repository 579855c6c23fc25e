/*
 * Gives the two values of a SubjectProfile's relation field: Self or Family.
 */
package com.vellenex.app.core.subject

enum class SubjectRelation { Self, Family }
