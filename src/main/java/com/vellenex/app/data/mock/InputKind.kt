/*
 * Four kinds of judgement input, stored as the kind of each JudgementInput.
 */
package com.vellenex.app.data.mock

enum class InputKind { Device, SelfReport, Exam, Behavior }
