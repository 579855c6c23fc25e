package com.vellenex.app.data.mock

/** 逆向证据指标的键。 */
enum class ReverseMetricKey { BloodGlucose, Hba1c, BloodPressure, UricAcid, Weight, HeartRate, Hrv, Spo2 }
