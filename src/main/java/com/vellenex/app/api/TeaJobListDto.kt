/*
 * Holds a list of TeaJobDto items, empty when none are given.
 */
package com.vellenex.app.api

data class TeaJobListDto(
    val items: List<TeaJobDto> = emptyList(),
)
