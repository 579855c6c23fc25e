package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): PersonBean, written from its callers.

public class PersonBean {
    private int gender;
    private int height;
    private int weight;
    private int age;
    private int measureUnit;
    public int getGender() { return gender; }
    public void setGender(int v) { gender = v; }
    public int getHeight() { return height; }
    public void setHeight(int v) { height = v; }
    public int getWeight() { return weight; }
    public void setWeight(int v) { weight = v; }
    public int getAge() { return age; }
    public void setAge(int v) { age = v; }
    public int getMeasureUnit() { return measureUnit; }
    public void setMeasureUnit(int v) { measureUnit = v; }

}
