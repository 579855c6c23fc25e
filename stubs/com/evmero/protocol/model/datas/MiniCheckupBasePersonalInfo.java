package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class MiniCheckupBasePersonalInfo {
    private int sex;
    private int age;
    private int height;
    private int weight;
    public MiniCheckupBasePersonalInfo() {}
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    @Override public String toString() { return "MiniCheckupBasePersonalInfo{" + "sex=" + sex + "," + "age=" + age + "," + "height=" + height + "," + "weight=" + weight + "," + "}"; }
}
