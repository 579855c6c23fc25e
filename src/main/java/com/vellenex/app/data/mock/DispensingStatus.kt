/*
 * Three fixed dispensing states, with no transition rules encoded here.
 */
package com.vellenex.app.data.mock

enum class DispensingStatus { Dispensing, Blocked, Released }
