/*
 * Holds one-shot requests from other screens to open a herb, formula or literature entry. A caller
 * sets the pending value, and the archive screen reads it once with a consume call, which returns
 * the value and clears it.
 */
package com.vellenex.app.data.archive

/** 外部页面请求打开档案时的一次性焦点 */
object ArchiveFocusStore {
    @Volatile var pendingHerbId: String? = null
    @Volatile var pendingFormulaId: String? = null
    @Volatile var pendingLiteratureKind: String? = null
    @Volatile var pendingLiteratureId: String? = null

    fun focusHerb(id: String) {
        pendingHerbId = id
    }

    fun focusFormula(id: String) {
        pendingFormulaId = id
    }

    fun consumeHerb(): String? = pendingHerbId.also { pendingHerbId = null }

    fun consumeFormula(): String? = pendingFormulaId.also { pendingFormulaId = null }

    fun focusLiterature(kind: String, id: String? = null) {
        pendingLiteratureKind = kind
        pendingLiteratureId = id
    }

    /**
     * Reads the kind without clearing it, unlike consumeLiterature.
     */
    fun peekLiteratureKind(): String? = pendingLiteratureKind

    fun consumeLiterature(): String? = pendingLiteratureKind.also { pendingLiteratureKind = null }

    fun consumeLiteratureId(): String? = pendingLiteratureId.also { pendingLiteratureId = null }
}
