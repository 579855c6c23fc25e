/*
 * Sorts step sync beans by getTime ascending; Kotlin's compareValues ranks null below any value,
 * so entries with a null time come first.
 */
package com.example.blesdk.internal.obfuscated;

import com.example.blesdk.bean.sync.JLStepSyncBean;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class StepTimeComparator<T> implements Comparator<JLStepSyncBean> {
    @Override
    public final int compare(JLStepSyncBean jlStepSyncBean, JLStepSyncBean jlStepSyncBean2) {
        return ComparisonsKt.compareValues(jlStepSyncBean.getTime(), jlStepSyncBean2.getTime());
    }
}
