package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class MealInfo {
    private int index;
    private float bgBeforeMeal;
    private float bgAfterMeal;
    private int beforeMealTime;
    private int afterMealTime;
    private boolean unitMmolL;
    private float bgBeforeMeal_mgDL;
    private float bgAfterMeal_mgDL;
    public MealInfo() {}
    public MealInfo(int index, float bgBeforeMeal, float bgAfterMeal, int beforeMealTime, int afterMealTime) {
        this.index = index;
        this.bgBeforeMeal = bgBeforeMeal;
        this.bgAfterMeal = bgAfterMeal;
        this.beforeMealTime = beforeMealTime;
        this.afterMealTime = afterMealTime;
    }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public float getBgBeforeMeal() { return bgBeforeMeal; }
    public void setBgBeforeMeal(float bgBeforeMeal) { this.bgBeforeMeal = bgBeforeMeal; }
    public float getBgAfterMeal() { return bgAfterMeal; }
    public void setBgAfterMeal(float bgAfterMeal) { this.bgAfterMeal = bgAfterMeal; }
    public int getBeforeMealTime() { return beforeMealTime; }
    public void setBeforeMealTime(int beforeMealTime) { this.beforeMealTime = beforeMealTime; }
    public int getAfterMealTime() { return afterMealTime; }
    public void setAfterMealTime(int afterMealTime) { this.afterMealTime = afterMealTime; }
    public boolean isUnitMmolL() { return unitMmolL; }
    public void setUnitMmolL(boolean unitMmolL) { this.unitMmolL = unitMmolL; }
    public float getBgBeforeMeal_mgDL() { return bgBeforeMeal_mgDL; }
    public void setBgBeforeMeal_mgDL(float bgBeforeMeal_mgDL) { this.bgBeforeMeal_mgDL = bgBeforeMeal_mgDL; }
    public float getBgAfterMeal_mgDL() { return bgAfterMeal_mgDL; }
    public void setBgAfterMeal_mgDL(float bgAfterMeal_mgDL) { this.bgAfterMeal_mgDL = bgAfterMeal_mgDL; }
    @Override public String toString() { return "MealInfo{" + "index=" + index + "," + "bgBeforeMeal=" + bgBeforeMeal + "," + "bgAfterMeal=" + bgAfterMeal + "," + "beforeMealTime=" + beforeMealTime + "," + "afterMealTime=" + afterMealTime + "," + "unitMmolL=" + unitMmolL + "," + "bgBeforeMeal_mgDL=" + bgBeforeMeal_mgDL + "," + "bgAfterMeal_mgDL=" + bgAfterMeal_mgDL + "," + "}"; }
    /** mg/dL to mmol/L for glucose (18 mg/dL per mmol/L). */
    public static float mgdL2mmolL(float mgdl) { return mgdl / 18f; }
}
