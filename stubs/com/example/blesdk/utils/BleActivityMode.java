package com.example.blesdk.utils;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): the workout modes of the device; value is the mode byte.
public enum BleActivityMode {
    BLE_ACTIVITY_WALKING(1),
    BLE_ACTIVITY_RUNNING(2),
    BLE_ACTIVITY_CYCLING(3),
    BLE_ACTIVITY_INDOOR_WALK(4),
    BLE_ACTIVITY_INDOOR_RUNNING(5),
    BLE_ACTIVITY_OUTDOOR_CYCLING(6),
    BLE_ACTIVITY_SWIMMING(7),
    BLE_ACTIVITY_CLIMBING(8),
    BLE_ACTIVITY_YOGA(9),
    BLE_ACTIVITY_SPINNING(10),
    BLE_ACTIVITY_BASKETBALL(11),
    BLE_ACTIVITY_FOOTBALL(12),
    BLE_ACTIVITY_BADMINTON(13),
    BLE_ACTIVITY_MARATHON(14),
    BLE_ACTIVITY_FREE_TRAINING(15),
    BLE_ACTIVITY_BOXING(16),
    BLE_ACTIVITY_JUMP_ROPE(17);

    private final int value;

    BleActivityMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static BleActivityMode of(int value) {
        for (BleActivityMode m : values()) {
            if (m.value == value) return m;
        }
        return null;
    }
}
