/*
 * Output of ConstitutionConsume.prefer: cleaned types, ordered method preferences and hint.
 */
package com.vellenex.app.domain.exam

import com.vellenex.app.data.model.WuMethod

data class ConstitutionPreference(
    val types: List<String>,
    val preferredMethods: List<WuMethod>,
    val hint: String,
)
