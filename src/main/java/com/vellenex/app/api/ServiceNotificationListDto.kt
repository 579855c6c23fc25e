/*
 * Wraps notifications under an items key; if that key is absent, items is an empty list.
 */
package com.vellenex.app.api

data class ServiceNotificationListDto(
    val items: List<ServiceNotificationDto> = emptyList(),
)
