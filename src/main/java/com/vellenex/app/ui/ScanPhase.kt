/*
 * Defines four scan phases, declared in the order Idle, Scanning, Found, Bound.
 */
package com.vellenex.app.ui

enum class ScanPhase { Idle, Scanning, Found, Bound }
