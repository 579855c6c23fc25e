package com.evmero.protocol.model.settings;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class WomenSetting {
    private EWomenStatus womenStatus;
    private int menseLength;
    private int menesInterval;
    private TimeData menesLasterday;
    private ESex babySex;
    private TimeData babyBirthday;
    public WomenSetting() {}
    public EWomenStatus getWomenStatus() { return womenStatus; }
    public void setWomenStatus(EWomenStatus womenStatus) { this.womenStatus = womenStatus; }
    public int getMenseLength() { return menseLength; }
    public void setMenseLength(int menseLength) { this.menseLength = menseLength; }
    public int getMenesInterval() { return menesInterval; }
    public void setMenesInterval(int menesInterval) { this.menesInterval = menesInterval; }
    public TimeData getMenesLasterday() { return menesLasterday; }
    public void setMenesLasterday(TimeData menesLasterday) { this.menesLasterday = menesLasterday; }
    public ESex getBabySex() { return babySex; }
    public void setBabySex(ESex babySex) { this.babySex = babySex; }
    public TimeData getBabyBirthday() { return babyBirthday; }
    public void setBabyBirthday(TimeData babyBirthday) { this.babyBirthday = babyBirthday; }
    @Override public String toString() { return "WomenSetting{" + "womenStatus=" + womenStatus + "," + "menseLength=" + menseLength + "," + "menesInterval=" + menesInterval + "," + "menesLasterday=" + menesLasterday + "," + "babySex=" + babySex + "," + "babyBirthday=" + babyBirthday + "," + "}"; }
}
