package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class MiniCheckupBodyComponent {
    private float bodyFatRate;
    private float bmi;
    private float muscleMass;
    private float bodyWater;
    private float boneMass;
    public MiniCheckupBodyComponent() {}
    public float getBodyFatRate() { return bodyFatRate; }
    public void setBodyFatRate(float bodyFatRate) { this.bodyFatRate = bodyFatRate; }
    public float getBmi() { return bmi; }
    public void setBmi(float bmi) { this.bmi = bmi; }
    public float getMuscleMass() { return muscleMass; }
    public void setMuscleMass(float muscleMass) { this.muscleMass = muscleMass; }
    public float getBodyWater() { return bodyWater; }
    public void setBodyWater(float bodyWater) { this.bodyWater = bodyWater; }
    public float getBoneMass() { return boneMass; }
    public void setBoneMass(float boneMass) { this.boneMass = boneMass; }
    @Override public String toString() { return "MiniCheckupBodyComponent{" + "bodyFatRate=" + bodyFatRate + "," + "bmi=" + bmi + "," + "muscleMass=" + muscleMass + "," + "bodyWater=" + bodyWater + "," + "boneMass=" + boneMass + "," + "}"; }
}
