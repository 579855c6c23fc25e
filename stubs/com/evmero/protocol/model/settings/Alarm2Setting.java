package com.evmero.protocol.model.settings;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class Alarm2Setting {
    private int alarmId;
    private int alarmHour;
    private int alarmMinute;
    private String repeatStatus;
    private int scene;
    private String unRepeatDate;
    private boolean open;
    public Alarm2Setting() {}
    public Alarm2Setting(int alarmHour, int alarmMinute, String repeatStatus, int scene, String unRepeatDate, boolean open) {
        this.alarmHour = alarmHour;
        this.alarmMinute = alarmMinute;
        this.repeatStatus = repeatStatus;
        this.scene = scene;
        this.unRepeatDate = unRepeatDate;
        this.open = open;
    }
    public int getAlarmId() { return alarmId; }
    public void setAlarmId(int alarmId) { this.alarmId = alarmId; }
    public int getAlarmHour() { return alarmHour; }
    public void setAlarmHour(int alarmHour) { this.alarmHour = alarmHour; }
    public int getAlarmMinute() { return alarmMinute; }
    public void setAlarmMinute(int alarmMinute) { this.alarmMinute = alarmMinute; }
    public String getRepeatStatus() { return repeatStatus; }
    public void setRepeatStatus(String repeatStatus) { this.repeatStatus = repeatStatus; }
    public int getScene() { return scene; }
    public void setScene(int scene) { this.scene = scene; }
    public String getUnRepeatDate() { return unRepeatDate; }
    public void setUnRepeatDate(String unRepeatDate) { this.unRepeatDate = unRepeatDate; }
    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
    @Override public String toString() { return "Alarm2Setting{" + "alarmId=" + alarmId + "," + "alarmHour=" + alarmHour + "," + "alarmMinute=" + alarmMinute + "," + "repeatStatus=" + repeatStatus + "," + "scene=" + scene + "," + "unRepeatDate=" + unRepeatDate + "," + "open=" + open + "," + "}"; }
}
