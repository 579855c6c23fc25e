package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): one realtime reading; extraValue carries the diastolic pressure.
public class HealthRealtimeValue {
    private final int dataType;
    private final double value;
    private final double extraValue;

    public HealthRealtimeValue(int dataType, double value, double extraValue) {
        this.dataType = dataType;
        this.value = value;
        this.extraValue = extraValue;
    }

    public int getDataType() { return dataType; }
    public double getValue() { return value; }
    public double getExtraValue() { return extraValue; }
}
