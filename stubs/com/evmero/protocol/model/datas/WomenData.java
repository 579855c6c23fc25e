package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class WomenData {
    private WomenSetting womenSetting;
    private EOprateStauts oprateStauts;
    public WomenData() {}
    public WomenSetting getWomenSetting() { return womenSetting; }
    public void setWomenSetting(WomenSetting womenSetting) { this.womenSetting = womenSetting; }
    public EOprateStauts getOprateStauts() { return oprateStauts; }
    public void setOprateStauts(EOprateStauts oprateStauts) { this.oprateStauts = oprateStauts; }
    @Override public String toString() { return "WomenData{" + "womenSetting=" + womenSetting + "," + "oprateStauts=" + oprateStauts + "," + "}"; }
}
