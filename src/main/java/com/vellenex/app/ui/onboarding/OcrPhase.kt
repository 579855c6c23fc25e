/*
 * Names the OCR flow stages, declared in order from Idle to Confirmed.
 */
package com.vellenex.app.ui.onboarding

enum class OcrPhase { Idle, Uploading, Parsing, Candidates, Confirmed }
