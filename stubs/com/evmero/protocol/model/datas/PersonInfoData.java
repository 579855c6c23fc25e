package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class PersonInfoData {
    private ESex eSex;
    private int height;
    private int weight;
    private int age;
    private int stepAim;
    public PersonInfoData() {}
    public PersonInfoData(ESex eSex, int height, int weight, int age, int stepAim) {
        this.eSex = eSex;
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.stepAim = stepAim;
    }
    public ESex geteSex() { return eSex; }
    public void seteSex(ESex eSex) { this.eSex = eSex; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public int getStepAim() { return stepAim; }
    public void setStepAim(int stepAim) { this.stepAim = stepAim; }
    @Override public String toString() { return "PersonInfoData{" + "eSex=" + eSex + "," + "height=" + height + "," + "weight=" + weight + "," + "age=" + age + "," + "stepAim=" + stepAim + "," + "}"; }
}
