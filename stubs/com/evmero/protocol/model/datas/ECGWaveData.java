package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class ECGWaveData {
    private List<Integer> dataList;
    public ECGWaveData() {}
    public List<Integer> getDataList() { return dataList; }
    public void setDataList(List<Integer> dataList) { this.dataList = dataList; }
    @Override public String toString() { return "ECGWaveData{" + "dataList=" + dataList + "," + "}"; }
}
