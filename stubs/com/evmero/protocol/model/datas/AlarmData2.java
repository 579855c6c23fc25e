package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class AlarmData2 {
    private EMultiAlarmOprate oprate;
    private List<Alarm2Setting> alarm2SettingList;
    public AlarmData2() {}
    public EMultiAlarmOprate getOprate() { return oprate; }
    public void setOprate(EMultiAlarmOprate oprate) { this.oprate = oprate; }
    public List<Alarm2Setting> getAlarm2SettingList() { return alarm2SettingList; }
    public void setAlarm2SettingList(List<Alarm2Setting> alarm2SettingList) { this.alarm2SettingList = alarm2SettingList; }
    @Override public String toString() { return "AlarmData2{" + "oprate=" + oprate + "," + "alarm2SettingList=" + alarm2SettingList + "," + "}"; }
}
