package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): HealthMonitorBean, written from its callers.

public class HealthMonitorBean extends DrinkReminderBean {

}
