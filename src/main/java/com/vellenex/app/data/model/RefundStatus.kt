/*
 * Lists refund states, with None, Partial and Unknown as separate constants.
 */
package com.vellenex.app.data.model

enum class RefundStatus { None, Applied, Partial, Done, Unknown }
