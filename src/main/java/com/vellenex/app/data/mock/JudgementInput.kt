/*
 * One judgement input: a reference string, its InputKind and a note.
 */
package com.vellenex.app.data.mock

data class JudgementInput(val ref: String, val kind: InputKind, val note: String)
