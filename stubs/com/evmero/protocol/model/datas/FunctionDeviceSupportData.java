package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class FunctionDeviceSupportData {
    private EFunctionStatus agps = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus aiDial = EFunctionStatus.UNSUPPORT;
    private int aiDialTag;
    private EFunctionStatus aiQA = EFunctionStatus.UNSUPPORT;
    private int aiQaTag;
    private EFunctionStatus alarm2 = EFunctionStatus.UNSUPPORT;
    private int alarmTag;
    private EFunctionStatus allDayHrvFunc = EFunctionStatus.UNSUPPORT;
    private int allMsgLength;
    private EFunctionStatus angioAdjuster = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus autoMeasure = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus barometer = EFunctionStatus.UNSUPPORT;
    private int barometerTag;
    private EFunctionStatus beathFunction = EFunctionStatus.UNSUPPORT;
    private int bigDataTranType;
    private EFunctionStatus bloodComponent = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodComponentHealthAssessment = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodComponentSingleCalibration = EFunctionStatus.UNSUPPORT;
    private int bloodComponentTag;
    private EFunctionStatus bloodGlucose = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodGlucoseAdjusting = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodGlucoseHealthAssessment = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodGlucoseMultipleAdjusting = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodGlucoseRiskAssessment = EFunctionStatus.UNSUPPORT;
    private int bloodGlucoseTag;
    private EFunctionStatus bodyComponent = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bodyComponentHealthAssessment = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bp = EFunctionStatus.UNSUPPORT;
    private int bpTag;
    private EFunctionStatus camera = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus contactFunction = EFunctionStatus.UNSUPPORT;
    private int contactMsgLength;
    private int contactType;
    private EFunctionStatus countDown = EFunctionStatus.UNSUPPORT;
    private int cpuType;
    private EFunctionStatus daSport = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus distanceCalorieGoal = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus drink = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus ecg = EFunctionStatus.UNSUPPORT;
    private int ecgType;
    private EFunctionStatus emotion = EFunctionStatus.UNSUPPORT;
    private int emotionTag;
    private EFunctionStatus fatigue = EFunctionStatus.UNSUPPORT;
    private int fatigueTag;
    private EFunctionStatus findDeviceByPhone = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus GSR = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus gameSetting = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus healthAssessment = EFunctionStatus.UNSUPPORT;
    private int healthAssessmentTag;
    private EFunctionStatus healthLight = EFunctionStatus.UNSUPPORT;
    private int healthLightTag;
    private EFunctionStatus healthRemind = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus heartDetect = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus heartWaring = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus hidFuction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus hrvAppDetectFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus hrvFunction = EFunctionStatus.UNSUPPORT;
    private int hrvType;
    private EFunctionStatus longseat = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus lowPower = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus met = EFunctionStatus.UNSUPPORT;
    private int metType;
    private EFunctionStatus miniCheckup = EFunctionStatus.UNSUPPORT;
    private int miniCheckupTag;
    private EFunctionStatus multSportModel = EFunctionStatus.UNSUPPORT;
    private int musicStyle;
    private EFunctionStatus newCalcSport = EFunctionStatus.UNSUPPORT;
    private int newProductionProtocolTag;
    private EFunctionStatus newProductionTestProtocolTag = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus nightTurnSetting = EFunctionStatus.UNSUPPORT;
    private int originProtcolVersion;
    private EFunctionStatus photoAlbum = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus postcard = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus precisionSleep = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus pttControl = EFunctionStatus.UNSUPPORT;
    private int pttControlTag;
    private int rateTag;
    private EFunctionStatus remindEvent = EFunctionStatus.UNSUPPORT;
    private int remindEventFeatureTag;
    private EFunctionStatus safetyProtection = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus screenLight = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus screenLightTime = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus screenStyleFunction = EFunctionStatus.UNSUPPORT;
    private int screenTypeTag;
    private int screenstyle;
    private EFunctionStatus server4g = EFunctionStatus.UNSUPPORT;
    private int skinType;
    private int sleepTag;
    private EFunctionStatus spo2H = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus spo2HAdjuster = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus spo2HBreathBreak = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus spo2HValueZero = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus spo2hShow = EFunctionStatus.UNSUPPORT;
    private int spo2hType;
    private EFunctionStatus sportModel = EFunctionStatus.UNSUPPORT;
    private int sportModelType;
    private int sportmodelday;
    private int sportsStatusFeatureTag;
    private EFunctionStatus stress = EFunctionStatus.UNSUPPORT;
    private int stressType;
    private EFunctionStatus temperatureAlarm = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus temperatureFunction = EFunctionStatus.UNSUPPORT;
    private int temptureType;
    private EFunctionStatus textAlarm = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus textImagePush = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus touchICType = EFunctionStatus.UNSUPPORT;
    private int touchICTypeTag;
    private EFunctionStatus videoDial = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus wallet = EFunctionStatus.UNSUPPORT;
    private int watchUiCoustomCount;
    private int watchUiServerCount;
    private int wathcDay;
    private EFunctionStatus weChatSport = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus weatherFunction = EFunctionStatus.UNSUPPORT;
    private int weatherStyle;
    private EFunctionStatus women = EFunctionStatus.UNSUPPORT;
    private int womenTag;
    private EFunctionStatus worldClock = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus resetData = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus sportStatus = EFunctionStatus.UNSUPPORT;
    private DeviceFunctionPackage1 deviceFunctionPackage1 = new DeviceFunctionPackage1();
    private DeviceFunctionPackage2 deviceFunctionPackage2 = new DeviceFunctionPackage2();
    private DeviceFunctionPackage3 deviceFunctionPackage3 = new DeviceFunctionPackage3();
    private DeviceFunctionPackage4 deviceFunctionPackage4 = new DeviceFunctionPackage4();
    private DeviceFunctionPackage5 deviceFunctionPackage5 = new DeviceFunctionPackage5();
    public FunctionDeviceSupportData() {}
    public EFunctionStatus getAgps() { return agps; }
    public void setAgps(EFunctionStatus agps) { this.agps = agps; }
    public EFunctionStatus getAiDial() { return aiDial; }
    public void setAiDial(EFunctionStatus aiDial) { this.aiDial = aiDial; }
    public int getAiDialTag() { return aiDialTag; }
    public void setAiDialTag(int aiDialTag) { this.aiDialTag = aiDialTag; }
    public EFunctionStatus getAiQA() { return aiQA; }
    public void setAiQA(EFunctionStatus aiQA) { this.aiQA = aiQA; }
    public int getAiQaTag() { return aiQaTag; }
    public void setAiQaTag(int aiQaTag) { this.aiQaTag = aiQaTag; }
    public EFunctionStatus getAlarm2() { return alarm2; }
    public void setAlarm2(EFunctionStatus alarm2) { this.alarm2 = alarm2; }
    public int getAlarmTag() { return alarmTag; }
    public void setAlarmTag(int alarmTag) { this.alarmTag = alarmTag; }
    public EFunctionStatus getAllDayHrvFunc() { return allDayHrvFunc; }
    public void setAllDayHrvFunc(EFunctionStatus allDayHrvFunc) { this.allDayHrvFunc = allDayHrvFunc; }
    public int getAllMsgLength() { return allMsgLength; }
    public void setAllMsgLength(int allMsgLength) { this.allMsgLength = allMsgLength; }
    public EFunctionStatus getAngioAdjuster() { return angioAdjuster; }
    public void setAngioAdjuster(EFunctionStatus angioAdjuster) { this.angioAdjuster = angioAdjuster; }
    public EFunctionStatus getAutoMeasure() { return autoMeasure; }
    public void setAutoMeasure(EFunctionStatus autoMeasure) { this.autoMeasure = autoMeasure; }
    public EFunctionStatus getBarometer() { return barometer; }
    public void setBarometer(EFunctionStatus barometer) { this.barometer = barometer; }
    public int getBarometerTag() { return barometerTag; }
    public void setBarometerTag(int barometerTag) { this.barometerTag = barometerTag; }
    public EFunctionStatus getBeathFunction() { return beathFunction; }
    public void setBeathFunction(EFunctionStatus beathFunction) { this.beathFunction = beathFunction; }
    public int getBigDataTranType() { return bigDataTranType; }
    public void setBigDataTranType(int bigDataTranType) { this.bigDataTranType = bigDataTranType; }
    public EFunctionStatus getBloodComponent() { return bloodComponent; }
    public void setBloodComponent(EFunctionStatus bloodComponent) { this.bloodComponent = bloodComponent; }
    public EFunctionStatus getBloodComponentHealthAssessment() { return bloodComponentHealthAssessment; }
    public void setBloodComponentHealthAssessment(EFunctionStatus bloodComponentHealthAssessment) { this.bloodComponentHealthAssessment = bloodComponentHealthAssessment; }
    public EFunctionStatus getBloodComponentSingleCalibration() { return bloodComponentSingleCalibration; }
    public void setBloodComponentSingleCalibration(EFunctionStatus bloodComponentSingleCalibration) { this.bloodComponentSingleCalibration = bloodComponentSingleCalibration; }
    public int getBloodComponentTag() { return bloodComponentTag; }
    public void setBloodComponentTag(int bloodComponentTag) { this.bloodComponentTag = bloodComponentTag; }
    public EFunctionStatus getBloodGlucose() { return bloodGlucose; }
    public void setBloodGlucose(EFunctionStatus bloodGlucose) { this.bloodGlucose = bloodGlucose; }
    public EFunctionStatus getBloodGlucoseAdjusting() { return bloodGlucoseAdjusting; }
    public void setBloodGlucoseAdjusting(EFunctionStatus bloodGlucoseAdjusting) { this.bloodGlucoseAdjusting = bloodGlucoseAdjusting; }
    public EFunctionStatus getBloodGlucoseHealthAssessment() { return bloodGlucoseHealthAssessment; }
    public void setBloodGlucoseHealthAssessment(EFunctionStatus bloodGlucoseHealthAssessment) { this.bloodGlucoseHealthAssessment = bloodGlucoseHealthAssessment; }
    public EFunctionStatus getBloodGlucoseMultipleAdjusting() { return bloodGlucoseMultipleAdjusting; }
    public void setBloodGlucoseMultipleAdjusting(EFunctionStatus bloodGlucoseMultipleAdjusting) { this.bloodGlucoseMultipleAdjusting = bloodGlucoseMultipleAdjusting; }
    public EFunctionStatus getBloodGlucoseRiskAssessment() { return bloodGlucoseRiskAssessment; }
    public void setBloodGlucoseRiskAssessment(EFunctionStatus bloodGlucoseRiskAssessment) { this.bloodGlucoseRiskAssessment = bloodGlucoseRiskAssessment; }
    public int getBloodGlucoseTag() { return bloodGlucoseTag; }
    public void setBloodGlucoseTag(int bloodGlucoseTag) { this.bloodGlucoseTag = bloodGlucoseTag; }
    public EFunctionStatus getBodyComponent() { return bodyComponent; }
    public void setBodyComponent(EFunctionStatus bodyComponent) { this.bodyComponent = bodyComponent; }
    public EFunctionStatus getBodyComponentHealthAssessment() { return bodyComponentHealthAssessment; }
    public void setBodyComponentHealthAssessment(EFunctionStatus bodyComponentHealthAssessment) { this.bodyComponentHealthAssessment = bodyComponentHealthAssessment; }
    public EFunctionStatus getBp() { return bp; }
    public void setBp(EFunctionStatus bp) { this.bp = bp; }
    public int getBpTag() { return bpTag; }
    public void setBpTag(int bpTag) { this.bpTag = bpTag; }
    public EFunctionStatus getCamera() { return camera; }
    public void setCamera(EFunctionStatus camera) { this.camera = camera; }
    public EFunctionStatus getContactFunction() { return contactFunction; }
    public void setContactFunction(EFunctionStatus contactFunction) { this.contactFunction = contactFunction; }
    public int getContactMsgLength() { return contactMsgLength; }
    public void setContactMsgLength(int contactMsgLength) { this.contactMsgLength = contactMsgLength; }
    public int getContactType() { return contactType; }
    public void setContactType(int contactType) { this.contactType = contactType; }
    public EFunctionStatus getCountDown() { return countDown; }
    public void setCountDown(EFunctionStatus countDown) { this.countDown = countDown; }
    public int getCpuType() { return cpuType; }
    public void setCpuType(int cpuType) { this.cpuType = cpuType; }
    public EFunctionStatus getDaSport() { return daSport; }
    public void setDaSport(EFunctionStatus daSport) { this.daSport = daSport; }
    public EFunctionStatus getDistanceCalorieGoal() { return distanceCalorieGoal; }
    public void setDistanceCalorieGoal(EFunctionStatus distanceCalorieGoal) { this.distanceCalorieGoal = distanceCalorieGoal; }
    public EFunctionStatus getDrink() { return drink; }
    public void setDrink(EFunctionStatus drink) { this.drink = drink; }
    public EFunctionStatus getEcg() { return ecg; }
    public void setEcg(EFunctionStatus ecg) { this.ecg = ecg; }
    public int getEcgType() { return ecgType; }
    public void setEcgType(int ecgType) { this.ecgType = ecgType; }
    public EFunctionStatus getEmotion() { return emotion; }
    public void setEmotion(EFunctionStatus emotion) { this.emotion = emotion; }
    public int getEmotionTag() { return emotionTag; }
    public void setEmotionTag(int emotionTag) { this.emotionTag = emotionTag; }
    public EFunctionStatus getFatigue() { return fatigue; }
    public void setFatigue(EFunctionStatus fatigue) { this.fatigue = fatigue; }
    public int getFatigueTag() { return fatigueTag; }
    public void setFatigueTag(int fatigueTag) { this.fatigueTag = fatigueTag; }
    public EFunctionStatus getFindDeviceByPhone() { return findDeviceByPhone; }
    public void setFindDeviceByPhone(EFunctionStatus findDeviceByPhone) { this.findDeviceByPhone = findDeviceByPhone; }
    public EFunctionStatus getGSR() { return GSR; }
    public void setGSR(EFunctionStatus GSR) { this.GSR = GSR; }
    public EFunctionStatus getGameSetting() { return gameSetting; }
    public void setGameSetting(EFunctionStatus gameSetting) { this.gameSetting = gameSetting; }
    public EFunctionStatus getHealthAssessment() { return healthAssessment; }
    public void setHealthAssessment(EFunctionStatus healthAssessment) { this.healthAssessment = healthAssessment; }
    public int getHealthAssessmentTag() { return healthAssessmentTag; }
    public void setHealthAssessmentTag(int healthAssessmentTag) { this.healthAssessmentTag = healthAssessmentTag; }
    public EFunctionStatus getHealthLight() { return healthLight; }
    public void setHealthLight(EFunctionStatus healthLight) { this.healthLight = healthLight; }
    public int getHealthLightTag() { return healthLightTag; }
    public void setHealthLightTag(int healthLightTag) { this.healthLightTag = healthLightTag; }
    public EFunctionStatus getHealthRemind() { return healthRemind; }
    public void setHealthRemind(EFunctionStatus healthRemind) { this.healthRemind = healthRemind; }
    public EFunctionStatus getHeartDetect() { return heartDetect; }
    public void setHeartDetect(EFunctionStatus heartDetect) { this.heartDetect = heartDetect; }
    public EFunctionStatus getHeartWaring() { return heartWaring; }
    public void setHeartWaring(EFunctionStatus heartWaring) { this.heartWaring = heartWaring; }
    public EFunctionStatus getHidFuction() { return hidFuction; }
    public void setHidFuction(EFunctionStatus hidFuction) { this.hidFuction = hidFuction; }
    public EFunctionStatus getHrvAppDetectFunction() { return hrvAppDetectFunction; }
    public void setHrvAppDetectFunction(EFunctionStatus hrvAppDetectFunction) { this.hrvAppDetectFunction = hrvAppDetectFunction; }
    public EFunctionStatus getHrvFunction() { return hrvFunction; }
    public void setHrvFunction(EFunctionStatus hrvFunction) { this.hrvFunction = hrvFunction; }
    public int getHrvType() { return hrvType; }
    public void setHrvType(int hrvType) { this.hrvType = hrvType; }
    public EFunctionStatus getLongseat() { return longseat; }
    public void setLongseat(EFunctionStatus longseat) { this.longseat = longseat; }
    public EFunctionStatus getLowPower() { return lowPower; }
    public void setLowPower(EFunctionStatus lowPower) { this.lowPower = lowPower; }
    public EFunctionStatus getMet() { return met; }
    public void setMet(EFunctionStatus met) { this.met = met; }
    public int getMetType() { return metType; }
    public void setMetType(int metType) { this.metType = metType; }
    public EFunctionStatus getMiniCheckup() { return miniCheckup; }
    public void setMiniCheckup(EFunctionStatus miniCheckup) { this.miniCheckup = miniCheckup; }
    public int getMiniCheckupTag() { return miniCheckupTag; }
    public void setMiniCheckupTag(int miniCheckupTag) { this.miniCheckupTag = miniCheckupTag; }
    public EFunctionStatus getMultSportModel() { return multSportModel; }
    public void setMultSportModel(EFunctionStatus multSportModel) { this.multSportModel = multSportModel; }
    public int getMusicStyle() { return musicStyle; }
    public void setMusicStyle(int musicStyle) { this.musicStyle = musicStyle; }
    public EFunctionStatus getNewCalcSport() { return newCalcSport; }
    public void setNewCalcSport(EFunctionStatus newCalcSport) { this.newCalcSport = newCalcSport; }
    public int getNewProductionProtocolTag() { return newProductionProtocolTag; }
    public void setNewProductionProtocolTag(int newProductionProtocolTag) { this.newProductionProtocolTag = newProductionProtocolTag; }
    public EFunctionStatus getNewProductionTestProtocolTag() { return newProductionTestProtocolTag; }
    public void setNewProductionTestProtocolTag(EFunctionStatus newProductionTestProtocolTag) { this.newProductionTestProtocolTag = newProductionTestProtocolTag; }
    public EFunctionStatus getNightTurnSetting() { return nightTurnSetting; }
    public void setNightTurnSetting(EFunctionStatus nightTurnSetting) { this.nightTurnSetting = nightTurnSetting; }
    public int getOriginProtcolVersion() { return originProtcolVersion; }
    public void setOriginProtcolVersion(int originProtcolVersion) { this.originProtcolVersion = originProtcolVersion; }
    public EFunctionStatus getPhotoAlbum() { return photoAlbum; }
    public void setPhotoAlbum(EFunctionStatus photoAlbum) { this.photoAlbum = photoAlbum; }
    public EFunctionStatus getPostcard() { return postcard; }
    public void setPostcard(EFunctionStatus postcard) { this.postcard = postcard; }
    public EFunctionStatus getPrecisionSleep() { return precisionSleep; }
    public void setPrecisionSleep(EFunctionStatus precisionSleep) { this.precisionSleep = precisionSleep; }
    public EFunctionStatus getPttControl() { return pttControl; }
    public void setPttControl(EFunctionStatus pttControl) { this.pttControl = pttControl; }
    public int getPttControlTag() { return pttControlTag; }
    public void setPttControlTag(int pttControlTag) { this.pttControlTag = pttControlTag; }
    public int getRateTag() { return rateTag; }
    public void setRateTag(int rateTag) { this.rateTag = rateTag; }
    public EFunctionStatus getRemindEvent() { return remindEvent; }
    public void setRemindEvent(EFunctionStatus remindEvent) { this.remindEvent = remindEvent; }
    public int getRemindEventFeatureTag() { return remindEventFeatureTag; }
    public void setRemindEventFeatureTag(int remindEventFeatureTag) { this.remindEventFeatureTag = remindEventFeatureTag; }
    public EFunctionStatus getSafetyProtection() { return safetyProtection; }
    public void setSafetyProtection(EFunctionStatus safetyProtection) { this.safetyProtection = safetyProtection; }
    public EFunctionStatus getScreenLight() { return screenLight; }
    public void setScreenLight(EFunctionStatus screenLight) { this.screenLight = screenLight; }
    public EFunctionStatus getScreenLightTime() { return screenLightTime; }
    public void setScreenLightTime(EFunctionStatus screenLightTime) { this.screenLightTime = screenLightTime; }
    public EFunctionStatus getScreenStyleFunction() { return screenStyleFunction; }
    public void setScreenStyleFunction(EFunctionStatus screenStyleFunction) { this.screenStyleFunction = screenStyleFunction; }
    public int getScreenTypeTag() { return screenTypeTag; }
    public void setScreenTypeTag(int screenTypeTag) { this.screenTypeTag = screenTypeTag; }
    public int getScreenstyle() { return screenstyle; }
    public void setScreenstyle(int screenstyle) { this.screenstyle = screenstyle; }
    public EFunctionStatus getServer4g() { return server4g; }
    public void setServer4g(EFunctionStatus server4g) { this.server4g = server4g; }
    public int getSkinType() { return skinType; }
    public void setSkinType(int skinType) { this.skinType = skinType; }
    public int getSleepTag() { return sleepTag; }
    public void setSleepTag(int sleepTag) { this.sleepTag = sleepTag; }
    public EFunctionStatus getSpo2H() { return spo2H; }
    public void setSpo2H(EFunctionStatus spo2H) { this.spo2H = spo2H; }
    public EFunctionStatus getSpo2HAdjuster() { return spo2HAdjuster; }
    public void setSpo2HAdjuster(EFunctionStatus spo2HAdjuster) { this.spo2HAdjuster = spo2HAdjuster; }
    public EFunctionStatus getSpo2HBreathBreak() { return spo2HBreathBreak; }
    public void setSpo2HBreathBreak(EFunctionStatus spo2HBreathBreak) { this.spo2HBreathBreak = spo2HBreathBreak; }
    public EFunctionStatus getSpo2HValueZero() { return spo2HValueZero; }
    public void setSpo2HValueZero(EFunctionStatus spo2HValueZero) { this.spo2HValueZero = spo2HValueZero; }
    public EFunctionStatus getSpo2hShow() { return spo2hShow; }
    public void setSpo2hShow(EFunctionStatus spo2hShow) { this.spo2hShow = spo2hShow; }
    public int getSpo2hType() { return spo2hType; }
    public void setSpo2hType(int spo2hType) { this.spo2hType = spo2hType; }
    public EFunctionStatus getSportModel() { return sportModel; }
    public void setSportModel(EFunctionStatus sportModel) { this.sportModel = sportModel; }
    public int getSportModelType() { return sportModelType; }
    public void setSportModelType(int sportModelType) { this.sportModelType = sportModelType; }
    public int getSportmodelday() { return sportmodelday; }
    public void setSportmodelday(int sportmodelday) { this.sportmodelday = sportmodelday; }
    public int getSportsStatusFeatureTag() { return sportsStatusFeatureTag; }
    public void setSportsStatusFeatureTag(int sportsStatusFeatureTag) { this.sportsStatusFeatureTag = sportsStatusFeatureTag; }
    public EFunctionStatus getStress() { return stress; }
    public void setStress(EFunctionStatus stress) { this.stress = stress; }
    public int getStressType() { return stressType; }
    public void setStressType(int stressType) { this.stressType = stressType; }
    public EFunctionStatus getTemperatureAlarm() { return temperatureAlarm; }
    public void setTemperatureAlarm(EFunctionStatus temperatureAlarm) { this.temperatureAlarm = temperatureAlarm; }
    public EFunctionStatus getTemperatureFunction() { return temperatureFunction; }
    public void setTemperatureFunction(EFunctionStatus temperatureFunction) { this.temperatureFunction = temperatureFunction; }
    public int getTemptureType() { return temptureType; }
    public void setTemptureType(int temptureType) { this.temptureType = temptureType; }
    public EFunctionStatus getTextAlarm() { return textAlarm; }
    public void setTextAlarm(EFunctionStatus textAlarm) { this.textAlarm = textAlarm; }
    public EFunctionStatus getTextImagePush() { return textImagePush; }
    public void setTextImagePush(EFunctionStatus textImagePush) { this.textImagePush = textImagePush; }
    public EFunctionStatus getTouchICType() { return touchICType; }
    public void setTouchICType(EFunctionStatus touchICType) { this.touchICType = touchICType; }
    public int getTouchICTypeTag() { return touchICTypeTag; }
    public void setTouchICTypeTag(int touchICTypeTag) { this.touchICTypeTag = touchICTypeTag; }
    public EFunctionStatus getVideoDial() { return videoDial; }
    public void setVideoDial(EFunctionStatus videoDial) { this.videoDial = videoDial; }
    public EFunctionStatus getWallet() { return wallet; }
    public void setWallet(EFunctionStatus wallet) { this.wallet = wallet; }
    public int getWatchUiCoustomCount() { return watchUiCoustomCount; }
    public void setWatchUiCoustomCount(int watchUiCoustomCount) { this.watchUiCoustomCount = watchUiCoustomCount; }
    public int getWatchUiServerCount() { return watchUiServerCount; }
    public void setWatchUiServerCount(int watchUiServerCount) { this.watchUiServerCount = watchUiServerCount; }
    public int getWathcDay() { return wathcDay; }
    public void setWathcDay(int wathcDay) { this.wathcDay = wathcDay; }
    public EFunctionStatus getWeChatSport() { return weChatSport; }
    public void setWeChatSport(EFunctionStatus weChatSport) { this.weChatSport = weChatSport; }
    public EFunctionStatus getWeatherFunction() { return weatherFunction; }
    public void setWeatherFunction(EFunctionStatus weatherFunction) { this.weatherFunction = weatherFunction; }
    public int getWeatherStyle() { return weatherStyle; }
    public void setWeatherStyle(int weatherStyle) { this.weatherStyle = weatherStyle; }
    public EFunctionStatus getWomen() { return women; }
    public void setWomen(EFunctionStatus women) { this.women = women; }
    public int getWomenTag() { return womenTag; }
    public void setWomenTag(int womenTag) { this.womenTag = womenTag; }
    public EFunctionStatus getWorldClock() { return worldClock; }
    public void setWorldClock(EFunctionStatus worldClock) { this.worldClock = worldClock; }
    public EFunctionStatus getResetData() { return resetData; }
    public void setResetData(EFunctionStatus resetData) { this.resetData = resetData; }
    public EFunctionStatus getSportStatus() { return sportStatus; }
    public void setSportStatus(EFunctionStatus sportStatus) { this.sportStatus = sportStatus; }
    public DeviceFunctionPackage1 getDeviceFunctionPackage1() { return deviceFunctionPackage1; }
    public void setDeviceFunctionPackage1(DeviceFunctionPackage1 deviceFunctionPackage1) { this.deviceFunctionPackage1 = deviceFunctionPackage1; }
    public DeviceFunctionPackage2 getDeviceFunctionPackage2() { return deviceFunctionPackage2; }
    public void setDeviceFunctionPackage2(DeviceFunctionPackage2 deviceFunctionPackage2) { this.deviceFunctionPackage2 = deviceFunctionPackage2; }
    public DeviceFunctionPackage3 getDeviceFunctionPackage3() { return deviceFunctionPackage3; }
    public void setDeviceFunctionPackage3(DeviceFunctionPackage3 deviceFunctionPackage3) { this.deviceFunctionPackage3 = deviceFunctionPackage3; }
    public DeviceFunctionPackage4 getDeviceFunctionPackage4() { return deviceFunctionPackage4; }
    public void setDeviceFunctionPackage4(DeviceFunctionPackage4 deviceFunctionPackage4) { this.deviceFunctionPackage4 = deviceFunctionPackage4; }
    public DeviceFunctionPackage5 getDeviceFunctionPackage5() { return deviceFunctionPackage5; }
    public void setDeviceFunctionPackage5(DeviceFunctionPackage5 deviceFunctionPackage5) { this.deviceFunctionPackage5 = deviceFunctionPackage5; }
    @Override public String toString() { return "FunctionDeviceSupportData{" + "agps=" + agps + "," + "aiDial=" + aiDial + "," + "aiDialTag=" + aiDialTag + "," + "aiQA=" + aiQA + "," + "aiQaTag=" + aiQaTag + "," + "alarm2=" + alarm2 + "," + "alarmTag=" + alarmTag + "," + "allDayHrvFunc=" + allDayHrvFunc + "," + "allMsgLength=" + allMsgLength + "," + "angioAdjuster=" + angioAdjuster + "," + "autoMeasure=" + autoMeasure + "," + "barometer=" + barometer + "," + "barometerTag=" + barometerTag + "," + "beathFunction=" + beathFunction + "," + "bigDataTranType=" + bigDataTranType + "," + "bloodComponent=" + bloodComponent + "," + "bloodComponentHealthAssessment=" + bloodComponentHealthAssessment + "," + "bloodComponentSingleCalibration=" + bloodComponentSingleCalibration + "," + "bloodComponentTag=" + bloodComponentTag + "," + "bloodGlucose=" + bloodGlucose + "," + "bloodGlucoseAdjusting=" + bloodGlucoseAdjusting + "," + "bloodGlucoseHealthAssessment=" + bloodGlucoseHealthAssessment + "," + "bloodGlucoseMultipleAdjusting=" + bloodGlucoseMultipleAdjusting + "," + "bloodGlucoseRiskAssessment=" + bloodGlucoseRiskAssessment + "," + "bloodGlucoseTag=" + bloodGlucoseTag + "," + "bodyComponent=" + bodyComponent + "," + "bodyComponentHealthAssessment=" + bodyComponentHealthAssessment + "," + "bp=" + bp + "," + "bpTag=" + bpTag + "," + "camera=" + camera + "," + "contactFunction=" + contactFunction + "," + "contactMsgLength=" + contactMsgLength + "," + "contactType=" + contactType + "," + "countDown=" + countDown + "," + "cpuType=" + cpuType + "," + "daSport=" + daSport + "," + "distanceCalorieGoal=" + distanceCalorieGoal + "," + "drink=" + drink + "," + "ecg=" + ecg + "," + "ecgType=" + ecgType + "," + "emotion=" + emotion + "," + "emotionTag=" + emotionTag + "," + "fatigue=" + fatigue + "," + "fatigueTag=" + fatigueTag + "," + "findDeviceByPhone=" + findDeviceByPhone + "," + "GSR=" + GSR + "," + "gameSetting=" + gameSetting + "," + "healthAssessment=" + healthAssessment + "," + "healthAssessmentTag=" + healthAssessmentTag + "," + "healthLight=" + healthLight + "," + "healthLightTag=" + healthLightTag + "," + "healthRemind=" + healthRemind + "," + "heartDetect=" + heartDetect + "," + "heartWaring=" + heartWaring + "," + "hidFuction=" + hidFuction + "," + "hrvAppDetectFunction=" + hrvAppDetectFunction + "," + "hrvFunction=" + hrvFunction + "," + "hrvType=" + hrvType + "," + "longseat=" + longseat + "," + "lowPower=" + lowPower + "," + "met=" + met + "," + "metType=" + metType + "," + "miniCheckup=" + miniCheckup + "," + "miniCheckupTag=" + miniCheckupTag + "," + "multSportModel=" + multSportModel + "," + "musicStyle=" + musicStyle + "," + "newCalcSport=" + newCalcSport + "," + "newProductionProtocolTag=" + newProductionProtocolTag + "," + "newProductionTestProtocolTag=" + newProductionTestProtocolTag + "," + "nightTurnSetting=" + nightTurnSetting + "," + "originProtcolVersion=" + originProtcolVersion + "," + "photoAlbum=" + photoAlbum + "," + "postcard=" + postcard + "," + "precisionSleep=" + precisionSleep + "," + "pttControl=" + pttControl + "," + "pttControlTag=" + pttControlTag + "," + "rateTag=" + rateTag + "," + "remindEvent=" + remindEvent + "," + "remindEventFeatureTag=" + remindEventFeatureTag + "," + "safetyProtection=" + safetyProtection + "," + "screenLight=" + screenLight + "," + "screenLightTime=" + screenLightTime + "," + "screenStyleFunction=" + screenStyleFunction + "," + "screenTypeTag=" + screenTypeTag + "," + "screenstyle=" + screenstyle + "," + "server4g=" + server4g + "," + "skinType=" + skinType + "," + "sleepTag=" + sleepTag + "," + "spo2H=" + spo2H + "," + "spo2HAdjuster=" + spo2HAdjuster + "," + "spo2HBreathBreak=" + spo2HBreathBreak + "," + "spo2HValueZero=" + spo2HValueZero + "," + "spo2hShow=" + spo2hShow + "," + "spo2hType=" + spo2hType + "," + "sportModel=" + sportModel + "," + "sportModelType=" + sportModelType + "," + "sportmodelday=" + sportmodelday + "," + "sportsStatusFeatureTag=" + sportsStatusFeatureTag + "," + "stress=" + stress + "," + "stressType=" + stressType + "," + "temperatureAlarm=" + temperatureAlarm + "," + "temperatureFunction=" + temperatureFunction + "," + "temptureType=" + temptureType + "," + "textAlarm=" + textAlarm + "," + "textImagePush=" + textImagePush + "," + "touchICType=" + touchICType + "," + "touchICTypeTag=" + touchICTypeTag + "," + "videoDial=" + videoDial + "," + "wallet=" + wallet + "," + "watchUiCoustomCount=" + watchUiCoustomCount + "," + "watchUiServerCount=" + watchUiServerCount + "," + "wathcDay=" + wathcDay + "," + "weChatSport=" + weChatSport + "," + "weatherFunction=" + weatherFunction + "," + "weatherStyle=" + weatherStyle + "," + "women=" + women + "," + "womenTag=" + womenTag + "," + "worldClock=" + worldClock + "," + "resetData=" + resetData + "," + "sportStatus=" + sportStatus + "," + "deviceFunctionPackage1=" + deviceFunctionPackage1 + "," + "deviceFunctionPackage2=" + deviceFunctionPackage2 + "," + "deviceFunctionPackage3=" + deviceFunctionPackage3 + "," + "deviceFunctionPackage4=" + deviceFunctionPackage4 + "," + "deviceFunctionPackage5=" + deviceFunctionPackage5 + "," + "}"; }
}
