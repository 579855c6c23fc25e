/*
 * The three stages of an ECG measurement: idle, recording, finished.
 */
package com.vellenex.app.ui.health

enum class EcgPhase { Idle, Recording, Done }
