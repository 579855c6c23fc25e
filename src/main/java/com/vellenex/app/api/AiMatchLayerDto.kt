/*
 * Carries a layer's code, label and note, all empty strings by default.
 */
package com.vellenex.app.api

data class AiMatchLayerDto(val code: String = "", val label: String = "", val note: String = "")
