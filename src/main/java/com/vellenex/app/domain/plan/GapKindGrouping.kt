/*
 * Adapts an iterable of gap kinds into a Grouping keyed by each element itself, for per-kind
 * counting.
 */
package com.vellenex.app.domain.plan

import com.vellenex.app.data.model.GapKind

import kotlin.collections.Grouping

// Groups gap kinds by themselves.
class GapKindGrouping(val source: Iterable<GapKind>) : Grouping<GapKind, GapKind> {
    override fun sourceIterator(): Iterator<GapKind> = source.iterator()
    override fun keyOf(element: GapKind): GapKind = element
}
