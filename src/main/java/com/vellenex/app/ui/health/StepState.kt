/*
 * Lists the states a step can be in, from Done to Blocked.
 */
package com.vellenex.app.ui.health

enum class StepState { Done, Active, Waiting, Blocked }
