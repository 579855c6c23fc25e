/*
 * Receives step records from the device and regroups them into one StepSyncBean per date. The
 * result goes to every HealthDataSyncCallback that the SyncManager holds. onResult converts the
 * records through handleJLStepToJL2Step and delivers the steps. It then clears the sync handler's
 * pending work and reports 100% progress and finish. onFail disposes of this handler through
 * DHBleSdk before passing the error code on.
 */
package com.example.blesdk.internal.obfuscated;

import android.util.Log;

import com.example.blesdk.DHBleSdk;
import com.example.blesdk.bean.sync.JLStepSyncBean;
import com.example.blesdk.bean.sync.StepItemBean;
import com.example.blesdk.bean.sync.StepSyncBean;
import com.example.blesdk.callback.HealthDataSyncCallback;
import com.example.blesdk.callback.data.SyncStepJLCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class JLStepSyncHandler implements SyncStepJLCallback {

    public final SyncManager syncOwner;

    public JLStepSyncHandler(SyncManager syncManager) {
        syncOwner = syncManager;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onResult(Object obj) {
        List<JLStepSyncBean> jlStepSyncBeans = (List<JLStepSyncBean>) obj;
        Logger.log(Logger.level, new Object[]{syncOwner.tag, "步数同步成功 size " + (jlStepSyncBeans != null ? jlStepSyncBeans.size() : null)});
        List<StepSyncBean> stepSyncBeans = handleJLStepToJL2Step(jlStepSyncBeans);
        for (HealthDataSyncCallback callback : syncOwner.getCallbacks()) {
            callback.onSyncStep(stepSyncBeans);
        }
        Logger.log(Logger.level, new Object[]{syncOwner.tag, "onFinish"});
        ((SyncHandler) syncOwner.syncHandler.getValue()).removeCallbacksAndMessages(null);
        for (HealthDataSyncCallback callback : syncOwner.getCallbacks()) {
            callback.onSyncProgress(100);
            callback.onSyncFinish();
        }
    }

    @Override
    public void onFail(int i) {
        Logger.log(Logger.level, new Object[]{syncOwner.tag, "历史步数同步失败[" + i + ']'});
        // Disposal comes first, so callbacks see the error after this handler is released.
        DHBleSdk.INSTANCE.dispose(this);
        for (HealthDataSyncCallback callback : syncOwner.getCallbacks()) {
            callback.onSyncError(i);
        }
    }

    private List<StepSyncBean> handleJLStepToJL2Step(List<JLStepSyncBean> jlStepSyncBeans) {
        Log.e("RWSDK", "handleJLStepToJL2Step " +( jlStepSyncBeans != null ? jlStepSyncBeans.size() : null));
        List stepSyncBeans = new ArrayList<StepSyncBean>();
        // Null or empty input skips grouping and yields an empty list, which callbacks still
        // receive.
        if (jlStepSyncBeans != null && !jlStepSyncBeans.isEmpty()) {
            Map<String, List<JLStepSyncBean>> stepMap = new LinkedHashMap<>();
            for (JLStepSyncBean jl : jlStepSyncBeans) {
                // A null date groups under the empty-string key. LinkedHashMap keeps the days in
                // the order they first appear.
                String key = jl.getDate() != null ? jl.getDate() : "";
                List<JLStepSyncBean> obj = stepMap.get(key);
                if (obj == null) {
                    obj = new ArrayList<>();
                    stepMap.put(key, obj);
                }
                obj.add(jl);
            }
            for (Map.Entry<String, List<JLStepSyncBean>> entry : stepMap.entrySet()) {
                String date = entry.getKey();
                List<JLStepSyncBean> dayJlSteps = entry.getValue();
                if (dayJlSteps.size() > 1) {
                    // Each day is ordered with StepTimeComparator, and the first entry after
                    // sorting later supplies the day's time.
                    CollectionsKt.sortWith(dayJlSteps, new StepTimeComparator<>());
                }
                List<StepItemBean> stepItems = new ArrayList();
                int totalSteps = 0;
                int totalCalorie = 0;
                int totalDistance = 0;
                for (JLStepSyncBean jlStep : dayJlSteps) {
                    StepItemBean stepItem = new StepItemBean();
                    stepItem.setTimestamp(jlStep.getTime());
                    long j = (long) 1000;
                    Calendar calendar = Calendar.getInstance();
                    // getTime is scaled by 1000, so it is read as seconds. Calendar.getInstance
                    // uses the default time zone.
                    calendar.setTimeInMillis(j * jlStep.getTime());
                    int i = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);

                    // coerceAtLeast(60, 1) is 60, so the index is the hour of day. For example,
                    // 14:35 is 875 minutes, and 875 / 60 = 14. Records in the same hour share an
                    // index.
                    int index = i / RangesKt.coerceAtLeast(60, 1);
                    stepItem.setIndex(index);
                    stepItem.setSteps(jlStep.getSteps());
                    stepItem.setCalorie(jlStep.getCalorie());
                    stepItem.setDistance(jlStep.getDistance());
                    stepItems.add(stepItem);
                    totalSteps += jlStep.getSteps();
                    totalCalorie += jlStep.getCalorie();
                    totalDistance += jlStep.getDistance();
                }
                StepSyncBean stepSyncBean = new StepSyncBean();
                // The 60 matches the divisor used for the item index.
                stepSyncBean.setActivityDataInterval(60);
                // get(0) always has an element, because each map value was created together with
                // its first record.
                stepSyncBean.setTime(((JLStepSyncBean) dayJlSteps.get(0)).getTime());
                stepSyncBean.setDate(date);
                stepSyncBean.setTotalSteps(totalSteps);
                stepSyncBean.setTotalCalorie(totalCalorie);
                stepSyncBean.setTotalDistance(totalDistance);
                stepSyncBean.setItems(stepItems);
                stepSyncBean.setItemCount( stepItems.size());
                stepSyncBeans.add(stepSyncBean);
            }
        }
        return stepSyncBeans;
    }
}
