package com.vellenex.app.data.medical

/** A planned follow-up action with its method and due date. */
data class ClinicalFollowUp(
    val id: String,
    val title: String,
    val method: String,
    val dueDate: String,
    val done: Boolean,
    val subjectId: String = "",
)
