package com.vellenex.app.data.model

/** A task's record state. */
enum class TaskStatus { Todo, Done, Skipped, Waiting, Blocked, Unknown }
