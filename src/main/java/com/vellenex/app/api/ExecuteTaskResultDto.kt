/*
 * Holds a task and an optional execution; task defaults to PlanTaskDto().
 */
package com.vellenex.app.api

data class ExecuteTaskResultDto(
    val task: PlanTaskDto = PlanTaskDto(),
    val execution: PlanExecutionDto? = null,
)
