/*
 * Enumerates the four kinds that an AssessmentRecord can carry in its kind field.
 */
package com.vellenex.app.data.mock

enum class AssessmentKind {
    FocusGoal,
    SelfReportedDx,
    ScreeningHint,
    ProfessionalDx
}
