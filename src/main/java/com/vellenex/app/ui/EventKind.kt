package com.vellenex.app.ui

/** Kind of an event, with its display label. */
enum class EventKind(val label: String) {
    /**
     * Display text lives in label, so renaming constants leaves shown text unchanged.
     */
    Task("实际任务"),
    Adjust("专业调整"),
    Method("方法断点"),
}
