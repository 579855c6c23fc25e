/*
 * Four possible outcomes for one monitored metric's reading.
 */
package com.vellenex.app.data.tcm

enum class MonitorVerdict { Achieved, OnTrack, NeedsAttention, Insufficient }
