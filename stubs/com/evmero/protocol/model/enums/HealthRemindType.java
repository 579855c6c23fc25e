package com.evmero.protocol.model.enums;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum HealthRemindType {
    ALL(0, "全部"),
    SEDENTARY(1, "久坐提醒"),
    DRINK_WATER(2, "喝水提醒"),
    LOOK_FAR(3, "远眺提醒"),
    SPORT(4, "运动提醒"),
    TAKE_MEDICINE(5, "吃药提醒"),
    READ_BOOK(6, "看书提醒");
    public final int flag;
    public final String des;
    HealthRemindType(int flag, String des) { this.flag = flag; this.des = des; }
    public int getFlag() { return flag; }
    public String getDes() { return des; }
}
