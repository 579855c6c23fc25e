/*
 * Three plain confidence states for a judgement; the constants carry no data.
 */
package com.vellenex.app.data.mock

enum class JudgementConfidence { Proposed, Reviewed, Rejected }
