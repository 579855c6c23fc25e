package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MsgPushBean, written from its callers.

public class MsgPushBean {
    private long timeMill;
    private int msgType;
    private String appId;
    private String title;
    private String content;
    public long getTimeMill() { return timeMill; }
    public void setTimeMill(long v) { timeMill = v; }
    public int getMsgType() { return msgType; }
    public void setMsgType(int v) { msgType = v; }
    public String getAppId() { return appId; }
    public void setAppId(String v) { appId = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { title = v; }
    public String getContent() { return content; }
    public void setContent(String v) { content = v; }

}
