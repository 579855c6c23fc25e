package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class HeartData {
    private int data;
    private EHeartStatus heartStatus;
    public HeartData() {}
    public int getData() { return data; }
    public void setData(int data) { this.data = data; }
    public EHeartStatus getHeartStatus() { return heartStatus; }
    public void setHeartStatus(EHeartStatus heartStatus) { this.heartStatus = heartStatus; }
    @Override public String toString() { return "HeartData{" + "data=" + data + "," + "heartStatus=" + heartStatus + "," + "}"; }
}
