/*
 * Bundles a section's triple, texts and callbacks into one column-scoped lambda that forwards them
 * to actionSectionColumn when called.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import kotlin.Triple

class ActionSectionColumnContent(
    val triple: Triple<*, *, *>,
    val title: String,
    val onTitle: Function1<*, *>,
    val subtitle: String,
    val onSubtitle: Function1<*, *>,
    val onAction: Function0<*>,
    val onDismiss: Function1<*, *>,
) : Function3<ColumnScope, Composer, Int, Any?> {
    /**
     * The stored fields come first, then the scope, composer and integer, in actionSectionColumn's
     * order.
     */
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int): Any? =
        actionSectionColumn(triple, title, onTitle, subtitle, onSubtitle, onAction, onDismiss, p1, p2, p3)
}
