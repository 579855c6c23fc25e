/*
 * Three fixed verification states with no fields, kept in declaration order.
 */
package com.vellenex.app.data.mock

enum class VerificationStatus { NotApplicable, Pending, Verified }
