package com.vellenex.app.core.subject

/** A family member: the user or a relative. */
data class SubjectProfile(
    val id: String,
    val name: String,
    /** Ages outside 1..120 count as unknown. */
    val age: Int,
    val gender: String,
    val relation: SubjectRelation,
    val relationLabel: String,
    val avatarHue: Int,
    val note: String,
) {
    /** e.g. "男 · 10 岁"; "资料待完善" when both age and gender are unknown. */
    val detailLabel: String
        get() = when {
            // Branch order matters: an age of 0 with gender "女" yields just "女", and
            // whitespace-only gender counts as missing.
            age in 1..120 && gender.isNotBlank() -> "$gender · $age 岁"
            age in 1..120 -> "$age 岁"
            gender.isNotBlank() -> gender
            else -> "资料待完善"
        }
}
