/*
 * Wraps the report list under the items key, which defaults to empty when absent.
 */
package com.vellenex.app.api

data class SafetyReportListDto(val items: List<SafetyReportDto> = emptyList())
