package com.vellenex.app.ui.health

import com.vellenex.app.domain.SampleEntity

/** Orders samples by observation time, oldest first. */
class SampleEntityByObservedAt : Comparator<SampleEntity> {
    /**
     * Equal timestamps compare as equal, so a stable sort keeps their input order.
     */
    override fun compare(a: SampleEntity, b: SampleEntity): Int =
        compareValues(a.observedAtMillis, b.observedAtMillis)
}
