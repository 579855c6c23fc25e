/*
 * Gives each ReverseStage one of exactly three states: Done, Active or Pending.
 */
package com.vellenex.app.data.mock

enum class ReverseStageStatus { Done, Active, Pending }
