/*
 * Carries five float blood readings, set either through the five-argument constructor in field
 * order (uricAcid, tCHO, tAG, hDL, lDL) or through the individual setters; the no-argument form
 * leaves all five at 0.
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
public class BloodComponent {
    private float uricAcid;
    private float tCHO;
    private float tAG;
    private float hDL;
    private float lDL;
    public BloodComponent() {}
    public BloodComponent(float uricAcid, float tCHO, float tAG, float hDL, float lDL) {
        this.uricAcid = uricAcid;
        this.tCHO = tCHO;
        this.tAG = tAG;
        this.hDL = hDL;
        this.lDL = lDL;
    }
    public float getUricAcid() { return uricAcid; }
    public void setUricAcid(float uricAcid) { this.uricAcid = uricAcid; }
    public float gettCHO() { return tCHO; }
    public void settCHO(float tCHO) { this.tCHO = tCHO; }
    public float gettAG() { return tAG; }
    public void settAG(float tAG) { this.tAG = tAG; }
    public float gethDL() { return hDL; }
    public void sethDL(float hDL) { this.hDL = hDL; }
    public float getlDL() { return lDL; }
    public void setlDL(float lDL) { this.lDL = lDL; }
    @Override public String toString() { return "BloodComponent{" + "uricAcid=" + uricAcid + "," + "tCHO=" + tCHO + "," + "tAG=" + tAG + "," + "hDL=" + hDL + "," + "lDL=" + lDL + "," + "}"; }
}
