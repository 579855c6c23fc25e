package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): CallRemindBean, written from its callers.

public class CallRemindBean {
    private String phoneName;
    private String phoneNum;
    private long timeMill;
    public String getPhoneName() { return phoneName; }
    public void setPhoneName(String v) { phoneName = v; }
    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String v) { phoneNum = v; }
    public long getTimeMill() { return timeMill; }
    public void setTimeMill(long v) { timeMill = v; }

}
