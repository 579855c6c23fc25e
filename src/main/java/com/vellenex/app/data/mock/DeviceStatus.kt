/*
 * Lists device statuses, each constant carrying a Chinese display label in label.
 */
package com.vellenex.app.data.mock

enum class DeviceStatus(val label: String) {
    OnSale("在售"), Legacy("旧款（仅历史）"), Rd("研发规划"),
}
