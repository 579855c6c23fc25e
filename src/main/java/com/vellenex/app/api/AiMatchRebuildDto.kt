/*
 * Records a stage count with a note and path; the count defaults to zero.
 */
package com.vellenex.app.api

data class AiMatchRebuildDto(val stages: Int = 0, val note: String = "", val path: String = "")
