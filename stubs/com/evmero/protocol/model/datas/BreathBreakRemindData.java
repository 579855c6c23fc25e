/*
 * Holds a start and end time as separate hour and minute ints, plus minimum-oxygen, duration,
 * remind-time and open-status ints. All of them start at 0, and the setters store values as given,
 * with no link between start and end.
 */
package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class BreathBreakRemindData {
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private int minOxygen;
    private int duringTime;
    private int remindTime;
    private int openStatus;
    public BreathBreakRemindData() {}
    public int getStartHour() { return startHour; }
    public void setStartHour(int startHour) { this.startHour = startHour; }
    public int getStartMinute() { return startMinute; }
    public void setStartMinute(int startMinute) { this.startMinute = startMinute; }
    public int getEndHour() { return endHour; }
    public void setEndHour(int endHour) { this.endHour = endHour; }
    public int getEndMinute() { return endMinute; }
    public void setEndMinute(int endMinute) { this.endMinute = endMinute; }
    public int getMinOxygen() { return minOxygen; }
    public void setMinOxygen(int minOxygen) { this.minOxygen = minOxygen; }
    public int getDuringTime() { return duringTime; }
    public void setDuringTime(int duringTime) { this.duringTime = duringTime; }
    public int getRemindTime() { return remindTime; }
    public void setRemindTime(int remindTime) { this.remindTime = remindTime; }
    public int getOpenStatus() { return openStatus; }
    public void setOpenStatus(int openStatus) { this.openStatus = openStatus; }
    @Override public String toString() { return "BreathBreakRemindData{" + "startHour=" + startHour + "," + "startMinute=" + startMinute + "," + "endHour=" + endHour + "," + "endMinute=" + endMinute + "," + "minOxygen=" + minOxygen + "," + "duringTime=" + duringTime + "," + "remindTime=" + remindTime + "," + "openStatus=" + openStatus + "," + "}"; }
}
