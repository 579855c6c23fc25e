package com.vellenex.app.ui.health

/** Orders reports by the position of their metric in [REPORT_METRICS]. */
internal class MetricReportOrder : Comparator<MetricReport> {
    /**
     * A metric missing from REPORT_METRICS gets index -1, so it sorts before every listed metric.
     */
    override fun compare(a: MetricReport, b: MetricReport): Int =
        compareValues(REPORT_METRICS.indexOf(a.metric), REPORT_METRICS.indexOf(b.metric))
}
