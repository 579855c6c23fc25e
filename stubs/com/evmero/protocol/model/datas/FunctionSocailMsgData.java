package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class FunctionSocailMsgData {
    private EFunctionStatus phone = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus msg = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus wechat = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus qq = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus dingding = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus wxWork = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus gmail = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus other = EFunctionStatus.UNSUPPORT;
    public FunctionSocailMsgData() {}
    public EFunctionStatus getPhone() { return phone; }
    public void setPhone(EFunctionStatus phone) { this.phone = phone; }
    public EFunctionStatus getMsg() { return msg; }
    public void setMsg(EFunctionStatus msg) { this.msg = msg; }
    public EFunctionStatus getWechat() { return wechat; }
    public void setWechat(EFunctionStatus wechat) { this.wechat = wechat; }
    public EFunctionStatus getQq() { return qq; }
    public void setQq(EFunctionStatus qq) { this.qq = qq; }
    public EFunctionStatus getDingding() { return dingding; }
    public void setDingding(EFunctionStatus dingding) { this.dingding = dingding; }
    public EFunctionStatus getWxWork() { return wxWork; }
    public void setWxWork(EFunctionStatus wxWork) { this.wxWork = wxWork; }
    public EFunctionStatus getGmail() { return gmail; }
    public void setGmail(EFunctionStatus gmail) { this.gmail = gmail; }
    public EFunctionStatus getOther() { return other; }
    public void setOther(EFunctionStatus other) { this.other = other; }
    @Override public String toString() { return "FunctionSocailMsgData{" + "phone=" + phone + "," + "msg=" + msg + "," + "wechat=" + wechat + "," + "qq=" + qq + "," + "dingding=" + dingding + "," + "wxWork=" + wxWork + "," + "gmail=" + gmail + "," + "other=" + other + "," + "}"; }
}
