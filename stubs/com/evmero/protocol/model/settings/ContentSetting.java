package com.evmero.protocol.model.settings;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class ContentSetting {
    private ESocailMsg msgType;
    private String title;
    private String content;
    private String phoneNumber;
    public ContentSetting() {}
    public ESocailMsg getMsgType() { return msgType; }
    public void setMsgType(ESocailMsg msgType) { this.msgType = msgType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    @Override public String toString() { return "ContentSetting{" + "msgType=" + msgType + "," + "title=" + title + "," + "content=" + content + "," + "phoneNumber=" + phoneNumber + "," + "}"; }
}
