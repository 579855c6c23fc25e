package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class SportData {
    private int step;
    private double dis;
    private double kcal;
    private int calcType;
    private int triaxialX;
    private int triaxialY;
    private int triaxialZ;
    public SportData() {}
    public int getStep() { return step; }
    public void setStep(int step) { this.step = step; }
    public double getDis() { return dis; }
    public void setDis(double dis) { this.dis = dis; }
    public double getKcal() { return kcal; }
    public void setKcal(double kcal) { this.kcal = kcal; }
    public int getCalcType() { return calcType; }
    public void setCalcType(int calcType) { this.calcType = calcType; }
    public int getTriaxialX() { return triaxialX; }
    public void setTriaxialX(int triaxialX) { this.triaxialX = triaxialX; }
    public int getTriaxialY() { return triaxialY; }
    public void setTriaxialY(int triaxialY) { this.triaxialY = triaxialY; }
    public int getTriaxialZ() { return triaxialZ; }
    public void setTriaxialZ(int triaxialZ) { this.triaxialZ = triaxialZ; }
    @Override public String toString() { return "SportData{" + "step=" + step + "," + "dis=" + dis + "," + "kcal=" + kcal + "," + "calcType=" + calcType + "," + "triaxialX=" + triaxialX + "," + "triaxialY=" + triaxialY + "," + "triaxialZ=" + triaxialZ + "," + "}"; }
}
