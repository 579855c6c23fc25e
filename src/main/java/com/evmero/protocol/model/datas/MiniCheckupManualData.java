/*
 * Holds one set of checkup values: integer and float readings plus six nested sub-records, each
 * reached through a plain getter and setter that does no validation or conversion. Nothing is
 * computed here. Each field keeps its Java default (0, 0.0f or null) until its setter is called,
 * so callers may fill fields in any order and may leave some unset. toString is the only method
 * that reads every field at once.
 */
package com.evmero.protocol.model.datas;

public class MiniCheckupManualData {

    /**
     * Stored as a 32-bit int and kept exactly as given, so negative or wrapped values pass through
     * unchanged.
     */
    private int timeStamp;
    private int version;
    private int type;
    private int heart;
    private int oxygen;
    private int pressure;
    private int emotion;
    private int fatigue;
    /**
     * Float keeps about seven significant digits, so a value like 5.123456789 is stored rounded;
     * bloodGlucoseRisk and bloodGlucoseType are separate fields and nothing ties them to this
     * value.
     */
    private float bloodGlucose;
    private int bloodGlucoseRisk;
    private float temperature;
    private float baseTemperature;
    /**
     * highValue and lowValue are set independently, and nothing checks that highValue is at least
     * lowValue.
     */
    private int highValue;
    private int lowValue;
    private int hrv;
    private int id;

    /**
     * An unset object reports 0 here, the same as an explicitly set 0, so readers cannot tell the
     * two apart.
     */
    private int bloodGlucoseType;

    /**
     * These six references stay null until their setters run, and their getters then return null,
     * so callers must null-check before reading into them.
     */
    private MiniCheckupBasePersonalInfo basePersonalInfo;
    private MiniCheckupBPPhotoelectric bpPhotoelectric;
    private MiniCheckupBPAirPump bpAirPump;
    private MiniCheckupSkinElectricity skinElectricity;
    private MiniCheckupBloodComponent bloodComponent;
    private MiniCheckupBodyComponent bodyComponent;

    /**
     * Returns the stored reference itself, so changes made through it show up in this object too.
     */
    public MiniCheckupBasePersonalInfo getBasePersonalInfo() {
        return basePersonalInfo;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public MiniCheckupBloodComponent getBloodComponent() {
        return bloodComponent;
    }

    public float getBloodGlucose() {
        return bloodGlucose;
    }

    public int getBloodGlucoseRisk() {
        return bloodGlucoseRisk;
    }

    public int getBloodGlucoseType() {
        return bloodGlucoseType;
    }

    public MiniCheckupBodyComponent getBodyComponent() {
        return bodyComponent;
    }

    public MiniCheckupBPAirPump getBpAirPump() {
        return bpAirPump;
    }

    public MiniCheckupBPPhotoelectric getBpPhotoelectric() {
        return bpPhotoelectric;
    }

    public int getEmotion() {
        return emotion;
    }

    public int getFatigue() {
        return fatigue;
    }

    public int getHeart() {
        return heart;
    }

    public int getHighValue() {
        return highValue;
    }

    public int getHrv() {
        return hrv;
    }

    public int getId() {
        return id;
    }

    public int getLowValue() {
        return lowValue;
    }

    public int getOxygen() {
        return oxygen;
    }

    public int getPressure() {
        return pressure;
    }

    public MiniCheckupSkinElectricity getSkinElectricity() {
        return skinElectricity;
    }

    public float getTemperature() {
        return temperature;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Stores the caller's reference without copying and accepts null, which later makes the getter
     * return null again.
     */
    public void setBasePersonalInfo(MiniCheckupBasePersonalInfo basePersonalInfo) {
        this.basePersonalInfo = basePersonalInfo;
    }

    /**
     * Like every primitive setter here, it accepts any value, including NaN or infinity for the
     * float fields.
     */
    public void setBaseTemperature(float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    public void setBloodComponent(MiniCheckupBloodComponent bloodComponent) {
        this.bloodComponent = bloodComponent;
    }

    public void setBloodGlucose(float bloodGlucose) {
        this.bloodGlucose = bloodGlucose;
    }

    public void setBloodGlucoseRisk(int bloodGlucoseRisk) {
        this.bloodGlucoseRisk = bloodGlucoseRisk;
    }

    public void setBloodGlucoseType(int bloodGlucoseType) {
        this.bloodGlucoseType = bloodGlucoseType;
    }

    public void setBodyComponent(MiniCheckupBodyComponent bodyComponent) {
        this.bodyComponent = bodyComponent;
    }

    public void setBpAirPump(MiniCheckupBPAirPump bpAirPump) {
        this.bpAirPump = bpAirPump;
    }

    public void setBpPhotoelectric(MiniCheckupBPPhotoelectric bpPhotoelectric) {
        this.bpPhotoelectric = bpPhotoelectric;
    }

    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    public void setFatigue(int fatigue) {
        this.fatigue = fatigue;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public void setHighValue(int highValue) {
        this.highValue = highValue;
    }

    public void setHrv(int hrv) {
        this.hrv = hrv;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLowValue(int lowValue) {
        this.lowValue = lowValue;
    }

    public void setOxygen(int oxygen) {
        this.oxygen = oxygen;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public void setSkinElectricity(MiniCheckupSkinElectricity skinElectricity) {
        this.skinElectricity = skinElectricity;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * String concatenation turns a null sub-record into the text "null" rather than throwing, and
     * calls toString on each non-null one.
     */
    @Override
    public String toString() {
        // The label spells "CheckUp" with a capital U, so a log search must use that spelling; an
        // unset float field prints as 0.0, and one set to 36.5f prints as 36.5.
        return "MiniCheckUpManualData{" +
                "timeStamp=" + timeStamp +
                ", version=" + version +
                ", type=" + type +
                ", heart=" + heart +
                ", oxygen=" + oxygen +
                ", pressure=" + pressure +
                ", emotion=" + emotion +
                ", fatigue=" + fatigue +
                ", bloodGlucose=" + bloodGlucose +
                ", bloodGlucoseRisk=" + bloodGlucoseRisk +
                ", temperature=" + temperature +
                ", baseTemperature=" + baseTemperature +
                ", highValue=" + highValue +
                ", lowValue=" + lowValue +
                ", hrv=" + hrv +
                ", id=" + id +
                ", bloodGlucoseType=" + bloodGlucoseType +
                ", basePersonalInfo=" + basePersonalInfo +
                ", bpPhotoelectric=" + bpPhotoelectric +
                ", bpAirPump=" + bpAirPump +
                ", skinElectricity=" + skinElectricity +
                ", bloodComponent=" + bloodComponent +
                ", bodyComponent=" + bodyComponent +
                '}';
    }
}
