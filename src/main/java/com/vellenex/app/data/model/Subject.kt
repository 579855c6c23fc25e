/*
 * Describes a person with defaults on every field, so Subject() needs no arguments.
 */
package com.vellenex.app.data.model

data class Subject(
    val id: String = "",
    val name: String = "",
    val age: Int = 0,
    val gender: Gender = Gender.Female,
    val relation: SubjectRelation = SubjectRelation.Self,
    val avatarHue: Int = 0,
)
