/*
 * Holds one set of device feature flags. Each feature is an EFunctionStatus that starts as
 * UNSUPPORT, and several are paired with an int tag; the tags and the screen type start at 0.
 * Callers fill the object through the setters and read it back through the getters, and nothing
 * checks a status against its tag. toString summarizes the statuses and the screen-type
 * description but leaves out every int tag.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EFunctionStatus;

public class DeviceFunctionPackage5 {


    private EFunctionStatus textImagePush = EFunctionStatus.UNSUPPORT;//图文推送功能
    private EFunctionStatus GSR = EFunctionStatus.UNSUPPORT;//皮电
    private EFunctionStatus safetyProtection = EFunctionStatus.UNSUPPORT;//安全守护
    private EFunctionStatus barometer = EFunctionStatus.UNSUPPORT;//气压计
    private EFunctionStatus touchICType = EFunctionStatus.UNSUPPORT;//触摸IC类型
    /**
     * Each int tag is stored exactly as given and defaults to 0. No method reads it except its own
     * getter.
     */
    private int touchICTypeTag;
    private EFunctionStatus newProductionTestProtocolTag = EFunctionStatus.UNSUPPORT;//新产测协议标识
    /**
     * This int tag is separate from newProductionTestProtocolTag above, which is a status rather
     * than a number.
     */
    private int newProductionProtocolTag;
    private EFunctionStatus pttControl = EFunctionStatus.UNSUPPORT;//PTT控制功能
    private EFunctionStatus sportStatus = EFunctionStatus.UNSUPPORT;//运动状态功能
    private int sportsStatusFeatureTag;
    private int barometerTag;
    /**
     * The default of 0 matches no case in getScreenTypeDes, so an unset screen type reads as the
     * fallback label.
     */
    private int screenType;//屏幕类型
    private int screenTypeTag;
    private EFunctionStatus remindEvent = EFunctionStatus.UNSUPPORT;//提醒事件功能
    private int remindEventFeatureTag;
    private EFunctionStatus emotion = EFunctionStatus.UNSUPPORT;//情绪功能
    private int emotionTag;
    private EFunctionStatus healthLight = EFunctionStatus.UNSUPPORT;//健康燈
    private int healthLightTag;

    public EFunctionStatus getBarometer() {
        return barometer;
    }

    public int getBarometerTag() {
        return barometerTag;
    }

    public EFunctionStatus getEmotion() {
        return emotion;
    }

    public int getEmotionTag() {
        return emotionTag;
    }

    public EFunctionStatus getGSR() {
        return GSR;
    }

    public EFunctionStatus getHealthLight() {
        return healthLight;
    }

    public int getHealthLightTag() {
        return healthLightTag;
    }

    public int getNewProductionProtocolTag() {
        return newProductionProtocolTag;
    }

    public EFunctionStatus getNewProductionTestProtocolTag() {
        return newProductionTestProtocolTag;
    }

    public EFunctionStatus getPttControl() {
        return pttControl;
    }

    public EFunctionStatus getRemindEvent() {
        return remindEvent;
    }

    public int getRemindEventFeatureTag() {
        return remindEventFeatureTag;
    }

    public EFunctionStatus getSafetyProtection() {
        return safetyProtection;
    }

    public int getScreenType() {
        return screenType;
    }

    /*
     * 屏幕类型描述
     */
    public String getScreenTypeDes() {
        // The fallback label is returned for any screenType other than 1 to 4, including 0 and
        // negative values.
        String des = "未知屏型";
        // For example, with screenType 3 the switch reaches the third case and returns that case's
        // label, while with 7 it falls through to default and keeps the fallback.
        switch (screenType) {
            case 1:
                des = "无屏手环";
                break;
            case 2:
                des = "戒指";
                break;
            case 3:
                des = "方屏";
                break;
            case 4:
                des = "圆屏";
                break;
            default:
                break;
        }
        return des;
    }

    public int getScreenTypeTag() {
        return screenTypeTag;
    }

    public EFunctionStatus getSportStatus() {
        return sportStatus;
    }

    public int getSportsStatusFeatureTag() {
        return sportsStatusFeatureTag;
    }

    public EFunctionStatus getTextImagePush() {
        return textImagePush;
    }

    public EFunctionStatus getTouchICType() {
        return touchICType;
    }

    public int getTouchICTypeTag() {
        return touchICTypeTag;
    }

    /**
     * The setters accept null; a null status is stored as it is and later printed as "null" by
     * toString.
     */
    public void setBarometer(EFunctionStatus barometer) {
        this.barometer = barometer;
    }

    public void setBarometerTag(int barometerTag) {
        this.barometerTag = barometerTag;
    }

    public void setEmotion(EFunctionStatus emotion) {
        this.emotion = emotion;
    }

    public void setEmotionTag(int emotionTag) {
        this.emotionTag = emotionTag;
    }

    public void setGSR(EFunctionStatus GSR) {
        this.GSR = GSR;
    }

    public void setHealthLight(EFunctionStatus healthLight) {
        this.healthLight = healthLight;
    }

    public void setHealthLightTag(int healthLightTag) {
        this.healthLightTag = healthLightTag;
    }

    public void setNewProductionProtocolTag(int newProductionProtocolTag) {
        this.newProductionProtocolTag = newProductionProtocolTag;
    }

    public void setNewProductionTestProtocolTag(EFunctionStatus newProductionTestProtocolTag) {
        this.newProductionTestProtocolTag = newProductionTestProtocolTag;
    }

    public void setPttControl(EFunctionStatus pttControl) {
        this.pttControl = pttControl;
    }

    public void setRemindEvent(EFunctionStatus remindEvent) {
        this.remindEvent = remindEvent;
    }

    public void setRemindEventFeatureTag(int remindEventFeatureTag) {
        this.remindEventFeatureTag = remindEventFeatureTag;
    }

    public void setSafetyProtection(EFunctionStatus safetyProtection) {
        this.safetyProtection = safetyProtection;
    }

    /**
     * Any int is accepted here, and values outside 1 to 4 are described later by the fallback
     * label.
     */
    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public void setScreenTypeTag(int screenTypeTag) {
        this.screenTypeTag = screenTypeTag;
    }

    public void setSportStatus(EFunctionStatus sportStatus) {
        this.sportStatus = sportStatus;
    }

    public void setSportsStatusFeatureTag(int sportsStatusFeatureTag) {
        this.sportsStatusFeatureTag = sportsStatusFeatureTag;
    }

    public void setTextImagePush(EFunctionStatus textImagePush) {
        this.textImagePush = textImagePush;
    }

    public void setTouchICType(EFunctionStatus touchICType) {
        this.touchICType = touchICType;
    }

    public void setTouchICTypeTag(int touchICTypeTag) {
        this.touchICTypeTag = touchICTypeTag;
    }

    @Override
    public String toString() {

        // The entries are appended with no separator, so each label follows the previous value
        // directly, for example UNSUPPORT immediately followed by the next label.
        StringBuilder builder = new StringBuilder();
        builder.append("设备功能第五包{");
        builder.append("图文推送功能=").append(textImagePush);
        builder.append("皮电=").append(GSR);
        builder.append("安全守护=").append(safetyProtection);
        // The screen type appears only as its description from getScreenTypeDes, not as the raw
        // number; screenTypeTag is not shown.
        builder.append("屏幕类型=").append(getScreenTypeDes());
        builder.append("气压计=").append(barometer);
        builder.append("触摸IC类型=").append(touchICType);
        builder.append("新产测协议标识=").append(newProductionTestProtocolTag);
        builder.append("PTT控制功能=").append(pttControl);
        builder.append("运动状态功能=").append(sportStatus);
        builder.append("提醒事件功能=").append(remindEvent);
        builder.append("情绪功能=").append(emotion);
        builder.append("健康燈=").append(healthLight);
        builder.append("}");

        return builder.toString();
    }


}
