package com.vellenex.app.data.model

/** Questionnaire / encounter status. */
enum class EncounterStatus { NotStarted, Submitted, InReview, Eligible, ReferredPhysical }
