/*
 * Lists the five states a consult can be in, from submitted to cancelled.
 */
package com.vellenex.app.data.mock

enum class ConsultStatus { Submitted, Consulting, Completed, Referred, Cancelled }
