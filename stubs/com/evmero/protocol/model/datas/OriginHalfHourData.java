package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class OriginHalfHourData {
    private List<HalfHourRateData> halfHourRateDatas;
    private List<HalfHourSportData> halfHourSportDatas;
    private List<HalfHourBpData> halfHourBps;
    private int allStep;
    public OriginHalfHourData() {}
    public List<HalfHourRateData> getHalfHourRateDatas() { return halfHourRateDatas; }
    public void setHalfHourRateDatas(List<HalfHourRateData> halfHourRateDatas) { this.halfHourRateDatas = halfHourRateDatas; }
    public List<HalfHourSportData> getHalfHourSportDatas() { return halfHourSportDatas; }
    public void setHalfHourSportDatas(List<HalfHourSportData> halfHourSportDatas) { this.halfHourSportDatas = halfHourSportDatas; }
    public List<HalfHourBpData> getHalfHourBps() { return halfHourBps; }
    public void setHalfHourBps(List<HalfHourBpData> halfHourBps) { this.halfHourBps = halfHourBps; }
    public int getAllStep() { return allStep; }
    public void setAllStep(int allStep) { this.allStep = allStep; }
    @Override public String toString() { return "OriginHalfHourData{" + "halfHourRateDatas=" + halfHourRateDatas + "," + "halfHourSportDatas=" + halfHourSportDatas + "," + "halfHourBps=" + halfHourBps + "," + "allStep=" + allStep + "," + "}"; }
}
