package com.vellenex.app.data.model

/** How a task's completion is learned. */
enum class TaskSource {
    /**
     * Ordinals follow declaration order, so inserting a constant shifts later ones.
     */
    DeviceObserved,
    SelfReported,
    StaffRecorded,
}
