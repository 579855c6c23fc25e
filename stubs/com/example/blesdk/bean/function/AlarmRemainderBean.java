package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): AlarmRemainderBean, written from its callers.

public class AlarmRemainderBean {
    private int alarmId;
    private String alarmTag;
    private int startHour;
    private int startMin;
    private int[] repeatModel;
    private boolean isOpen;
    public int getAlarmId() { return alarmId; }
    public void setAlarmId(int v) { alarmId = v; }
    public String getAlarmTag() { return alarmTag; }
    public void setAlarmTag(String v) { alarmTag = v; }
    public int getStartHour() { return startHour; }
    public void setStartHour(int v) { startHour = v; }
    public int getStartMin() { return startMin; }
    public void setStartMin(int v) { startMin = v; }
    public int[] getRepeatModel() { return repeatModel; }
    public void setRepeatModel(int[] v) { repeatModel = v; }
    public boolean isOpen() { return isOpen; }
    public void setOpen(boolean v) { isOpen = v; }

}
