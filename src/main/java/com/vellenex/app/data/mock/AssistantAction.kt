package com.vellenex.app.data.mock

/** A jump offered under an assistant reply: the button label and the app route it opens. */
data class AssistantAction(
    val label: String,
    val route: String,
)
