package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): a realtime measurement opened by controlOpen.
public interface HealthMeasurementCallback {
    void onStarted();

    void onData(HealthRealtimeValue data);

    void onFinished(HealthMeasurementResult result);
}
