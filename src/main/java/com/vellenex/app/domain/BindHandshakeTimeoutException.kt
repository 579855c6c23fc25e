package com.vellenex.app.domain

/** 设备连接握手超时。 */
class BindHandshakeTimeoutException(mac: String) : Exception("设备 $mac 连接握手超时（未收到厂商握手完成回调）")
