package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class MiniCheckupSkinElectricity {
    private int sympatheticActivity;
    private int depressionRisk;
    public MiniCheckupSkinElectricity() {}
    public int getSympatheticActivity() { return sympatheticActivity; }
    public void setSympatheticActivity(int sympatheticActivity) { this.sympatheticActivity = sympatheticActivity; }
    public int getDepressionRisk() { return depressionRisk; }
    public void setDepressionRisk(int depressionRisk) { this.depressionRisk = depressionRisk; }
    @Override public String toString() { return "MiniCheckupSkinElectricity{" + "sympatheticActivity=" + sympatheticActivity + "," + "depressionRisk=" + depressionRisk + "," + "}"; }
}
