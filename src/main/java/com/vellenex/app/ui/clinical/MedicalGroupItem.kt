package com.vellenex.app.ui.clinical

/** A grouped link on the Medical hub. */
private data class MedicalGroupItem(val route: String, val label: String, val desc: String, val rxTab: String? = null)
