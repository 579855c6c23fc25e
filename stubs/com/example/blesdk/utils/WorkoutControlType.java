package com.example.blesdk.utils;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): workout control commands; value is the byte sent.
public enum WorkoutControlType {
    Workout_Begin(1),
    Workout_Pause(2),
    Workout_Continue(3),
    Workout_Finish(4);

    public final int value;

    WorkoutControlType(int value) {
        this.value = value;
    }

    public static WorkoutControlType of(int value) {
        for (WorkoutControlType t : values()) {
            if (t.value == value) return t;
        }
        return null;
    }
}
