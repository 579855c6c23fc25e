package com.evmero.protocol.model.datas;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** A whole PPG raw-data read: how many groups the device announced and the groups received. */
public class PPGReadData {
    private int dataCount;
    private final List<PPGRawData> ppgRawDataList = new ArrayList<>();
    public int getDataCount() { return dataCount; }
    public void setDataCount(int dataCount) { this.dataCount = dataCount; }
    public List<PPGRawData> getPpgRawDataList() { return ppgRawDataList; }
    @Override public String toString() { return "PPGReadData{dataCount=" + dataCount + ", groups=" + ppgRawDataList.size() + "}"; }
}
