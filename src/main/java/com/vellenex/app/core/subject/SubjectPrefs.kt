package com.vellenex.app.core.subject

/** Persists the active subject id. */
interface SubjectPrefs {
    /**
     * The return type is nullable, so callers must handle the case where no id is stored.
     */
    fun loadSubjectId(): String?
    fun saveSubjectId(id: String)
}
