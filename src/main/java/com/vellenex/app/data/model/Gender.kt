/*
 * Two genders, each with a one-character Chinese display label.
 */
package com.vellenex.app.data.model

enum class Gender(val displayName: String) { Female("女"), Male("男") }
