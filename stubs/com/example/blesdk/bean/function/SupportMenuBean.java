package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SupportMenuBean, written from its callers.

public class SupportMenuBean {
    private boolean isHr;
    private boolean isBloodOxy;
    private boolean isHrv;
    private boolean isSleep;
    private boolean isDataTypeTemperature;
    private boolean isPressure;
    private boolean isBloodPress;
    private boolean isBloodSugar;
    private boolean isEcg;
    private boolean isBreathe;
    private boolean isStep;
    private boolean isHrMonitor;
    private boolean isSupportPPGMonitoring;
    private boolean isSupportTemperatureMonitoring;
    private boolean isHealthMontior;
    private boolean isFunc2HealthAllSwitch;
    private boolean isSedentary;
    private boolean isSupportSedentary;
    private boolean isDrink;
    private boolean isAlarm;
    private boolean isRaiseBrightScreen;
    private boolean isBrightScreenTime;
    private boolean isBrightScreenSleepTime;
    private boolean isDND;
    private boolean isWeather;
    private boolean isAddressBook;
    private boolean isRecovery;
    private boolean isFirmwareUpdate;
    private boolean isNFC;
    private boolean isQrCode;
    private boolean isRestart;
    private boolean isPowerOff;
    private boolean isBlueTooth;
    private boolean isWomenHealth;
    private boolean isMuslimRing;
    private boolean isMuslimCountData;
    private boolean isSupportMuslimTimeDisplayMode;
    private boolean isVaperPowerData;
    private boolean isVaperBatteryData;
    private boolean isActivityDataStaticTran2;
    private boolean isHealthRing;
    private boolean isFindDevice;
    private boolean isVideoHid;
    private boolean isVideoHidBook;
    private boolean isVideoHidMusic;
    private boolean isVideoHidAndroidBook;
    private boolean isSetBTName;
    private boolean isLEDLight;
    private boolean isTakePhoto;
    private boolean isWearDir;
    private boolean isMsgNotification;
    private boolean isPushMsgEnableSwitch;
    private boolean isAppFrontAndBack;
    private boolean isChildAppSwitch;
    private boolean isNewSport;
    private boolean isRememberSwitch;
    private boolean isSupportHrReminder;
    private boolean isSupportBoReminder;
    private boolean isSupportMotoVibrationLevel;
    private boolean isSupportMotoVibrationLevelBR;
    private boolean isSupportVibrationControl;
    private boolean isSupportVibrationInterval;
    private boolean isSupportAlarmVibrationDuration;
    private boolean isSupportCountReminder;
    private boolean isSupportSensorRawPPG;
    private boolean isSupportSensorRawPPGRed;
    private boolean isSupportSensorRawACC;
    private boolean isSupportSensorRawIR;
    private boolean isSupportSensorRawSleep;
    private boolean isSupportFallDetect;
    private boolean isSupportRecording;
    private boolean isSupportDevicePasswordAuth;
    private boolean isSupportDeviceChallenge;
    private boolean isSupportScreenControl;
    private boolean isSupportUnitSetting;
    private boolean isSupportAI;
    private int activityDataInterval;
    public boolean isHr() { return isHr; }
    public void setHr(boolean v) { isHr = v; }
    public boolean isBloodOxy() { return isBloodOxy; }
    public void setBloodOxy(boolean v) { isBloodOxy = v; }
    public boolean isHrv() { return isHrv; }
    public void setHrv(boolean v) { isHrv = v; }
    public boolean isSleep() { return isSleep; }
    public void setSleep(boolean v) { isSleep = v; }
    public boolean isDataTypeTemperature() { return isDataTypeTemperature; }
    public void setDataTypeTemperature(boolean v) { isDataTypeTemperature = v; }
    public boolean isPressure() { return isPressure; }
    public void setPressure(boolean v) { isPressure = v; }
    public boolean isBloodPress() { return isBloodPress; }
    public void setBloodPress(boolean v) { isBloodPress = v; }
    public boolean isBloodSugar() { return isBloodSugar; }
    public void setBloodSugar(boolean v) { isBloodSugar = v; }
    public boolean isEcg() { return isEcg; }
    public void setEcg(boolean v) { isEcg = v; }
    public boolean isBreathe() { return isBreathe; }
    public void setBreathe(boolean v) { isBreathe = v; }
    public boolean isStep() { return isStep; }
    public void setStep(boolean v) { isStep = v; }
    public boolean isHrMonitor() { return isHrMonitor; }
    public void setHrMonitor(boolean v) { isHrMonitor = v; }
    public boolean isSupportPPGMonitoring() { return isSupportPPGMonitoring; }
    public void setSupportPPGMonitoring(boolean v) { isSupportPPGMonitoring = v; }
    public boolean isSupportTemperatureMonitoring() { return isSupportTemperatureMonitoring; }
    public void setSupportTemperatureMonitoring(boolean v) { isSupportTemperatureMonitoring = v; }
    public boolean isHealthMontior() { return isHealthMontior; }
    public void setHealthMontior(boolean v) { isHealthMontior = v; }
    public boolean isFunc2HealthAllSwitch() { return isFunc2HealthAllSwitch; }
    public void setFunc2HealthAllSwitch(boolean v) { isFunc2HealthAllSwitch = v; }
    public boolean isSedentary() { return isSedentary; }
    public void setSedentary(boolean v) { isSedentary = v; }
    public boolean isSupportSedentary() { return isSupportSedentary; }
    public void setSupportSedentary(boolean v) { isSupportSedentary = v; }
    public boolean isDrink() { return isDrink; }
    public void setDrink(boolean v) { isDrink = v; }
    public boolean isAlarm() { return isAlarm; }
    public void setAlarm(boolean v) { isAlarm = v; }
    public boolean isRaiseBrightScreen() { return isRaiseBrightScreen; }
    public void setRaiseBrightScreen(boolean v) { isRaiseBrightScreen = v; }
    public boolean isBrightScreenTime() { return isBrightScreenTime; }
    public void setBrightScreenTime(boolean v) { isBrightScreenTime = v; }
    public boolean isBrightScreenSleepTime() { return isBrightScreenSleepTime; }
    public void setBrightScreenSleepTime(boolean v) { isBrightScreenSleepTime = v; }
    public boolean isDND() { return isDND; }
    public void setDND(boolean v) { isDND = v; }
    public boolean isWeather() { return isWeather; }
    public void setWeather(boolean v) { isWeather = v; }
    public boolean isAddressBook() { return isAddressBook; }
    public void setAddressBook(boolean v) { isAddressBook = v; }
    public boolean isRecovery() { return isRecovery; }
    public void setRecovery(boolean v) { isRecovery = v; }
    public boolean isFirmwareUpdate() { return isFirmwareUpdate; }
    public void setFirmwareUpdate(boolean v) { isFirmwareUpdate = v; }
    public boolean isNFC() { return isNFC; }
    public void setNFC(boolean v) { isNFC = v; }
    public boolean isQrCode() { return isQrCode; }
    public void setQrCode(boolean v) { isQrCode = v; }
    public boolean isRestart() { return isRestart; }
    public void setRestart(boolean v) { isRestart = v; }
    public boolean isPowerOff() { return isPowerOff; }
    public void setPowerOff(boolean v) { isPowerOff = v; }
    public boolean isBlueTooth() { return isBlueTooth; }
    public void setBlueTooth(boolean v) { isBlueTooth = v; }
    public boolean isWomenHealth() { return isWomenHealth; }
    public void setWomenHealth(boolean v) { isWomenHealth = v; }
    public boolean isMuslimRing() { return isMuslimRing; }
    public void setMuslimRing(boolean v) { isMuslimRing = v; }
    public boolean isMuslimCountData() { return isMuslimCountData; }
    public void setMuslimCountData(boolean v) { isMuslimCountData = v; }
    public boolean isSupportMuslimTimeDisplayMode() { return isSupportMuslimTimeDisplayMode; }
    public void setSupportMuslimTimeDisplayMode(boolean v) { isSupportMuslimTimeDisplayMode = v; }
    public boolean isVaperPowerData() { return isVaperPowerData; }
    public void setVaperPowerData(boolean v) { isVaperPowerData = v; }
    public boolean isVaperBatteryData() { return isVaperBatteryData; }
    public void setVaperBatteryData(boolean v) { isVaperBatteryData = v; }
    public boolean isActivityDataStaticTran2() { return isActivityDataStaticTran2; }
    public void setActivityDataStaticTran2(boolean v) { isActivityDataStaticTran2 = v; }
    public boolean isHealthRing() { return isHealthRing; }
    public void setHealthRing(boolean v) { isHealthRing = v; }
    public boolean isFindDevice() { return isFindDevice; }
    public void setFindDevice(boolean v) { isFindDevice = v; }
    public boolean isVideoHid() { return isVideoHid; }
    public void setVideoHid(boolean v) { isVideoHid = v; }
    public boolean isVideoHidBook() { return isVideoHidBook; }
    public void setVideoHidBook(boolean v) { isVideoHidBook = v; }
    public boolean isVideoHidMusic() { return isVideoHidMusic; }
    public void setVideoHidMusic(boolean v) { isVideoHidMusic = v; }
    public boolean isVideoHidAndroidBook() { return isVideoHidAndroidBook; }
    public void setVideoHidAndroidBook(boolean v) { isVideoHidAndroidBook = v; }
    public boolean isSetBTName() { return isSetBTName; }
    public void setSetBTName(boolean v) { isSetBTName = v; }
    public boolean isLEDLight() { return isLEDLight; }
    public void setLEDLight(boolean v) { isLEDLight = v; }
    public boolean isTakePhoto() { return isTakePhoto; }
    public void setTakePhoto(boolean v) { isTakePhoto = v; }
    public boolean isWearDir() { return isWearDir; }
    public void setWearDir(boolean v) { isWearDir = v; }
    public boolean isMsgNotification() { return isMsgNotification; }
    public void setMsgNotification(boolean v) { isMsgNotification = v; }
    public boolean isPushMsgEnableSwitch() { return isPushMsgEnableSwitch; }
    public void setPushMsgEnableSwitch(boolean v) { isPushMsgEnableSwitch = v; }
    public boolean isAppFrontAndBack() { return isAppFrontAndBack; }
    public void setAppFrontAndBack(boolean v) { isAppFrontAndBack = v; }
    public boolean isChildAppSwitch() { return isChildAppSwitch; }
    public void setChildAppSwitch(boolean v) { isChildAppSwitch = v; }
    public boolean isNewSport() { return isNewSport; }
    public void setNewSport(boolean v) { isNewSport = v; }
    public boolean isRememberSwitch() { return isRememberSwitch; }
    public void setRememberSwitch(boolean v) { isRememberSwitch = v; }
    public boolean isSupportHrReminder() { return isSupportHrReminder; }
    public void setSupportHrReminder(boolean v) { isSupportHrReminder = v; }
    public boolean isSupportBoReminder() { return isSupportBoReminder; }
    public void setSupportBoReminder(boolean v) { isSupportBoReminder = v; }
    public boolean isSupportMotoVibrationLevel() { return isSupportMotoVibrationLevel; }
    public void setSupportMotoVibrationLevel(boolean v) { isSupportMotoVibrationLevel = v; }
    public boolean isSupportMotoVibrationLevelBR() { return isSupportMotoVibrationLevelBR; }
    public void setSupportMotoVibrationLevelBR(boolean v) { isSupportMotoVibrationLevelBR = v; }
    public boolean isSupportVibrationControl() { return isSupportVibrationControl; }
    public void setSupportVibrationControl(boolean v) { isSupportVibrationControl = v; }
    public boolean isSupportVibrationInterval() { return isSupportVibrationInterval; }
    public void setSupportVibrationInterval(boolean v) { isSupportVibrationInterval = v; }
    public boolean isSupportAlarmVibrationDuration() { return isSupportAlarmVibrationDuration; }
    public void setSupportAlarmVibrationDuration(boolean v) { isSupportAlarmVibrationDuration = v; }
    public boolean isSupportCountReminder() { return isSupportCountReminder; }
    public void setSupportCountReminder(boolean v) { isSupportCountReminder = v; }
    public boolean isSupportSensorRawPPG() { return isSupportSensorRawPPG; }
    public void setSupportSensorRawPPG(boolean v) { isSupportSensorRawPPG = v; }
    public boolean isSupportSensorRawPPGRed() { return isSupportSensorRawPPGRed; }
    public void setSupportSensorRawPPGRed(boolean v) { isSupportSensorRawPPGRed = v; }
    public boolean isSupportSensorRawACC() { return isSupportSensorRawACC; }
    public void setSupportSensorRawACC(boolean v) { isSupportSensorRawACC = v; }
    public boolean isSupportSensorRawIR() { return isSupportSensorRawIR; }
    public void setSupportSensorRawIR(boolean v) { isSupportSensorRawIR = v; }
    public boolean isSupportSensorRawSleep() { return isSupportSensorRawSleep; }
    public void setSupportSensorRawSleep(boolean v) { isSupportSensorRawSleep = v; }
    public boolean isSupportFallDetect() { return isSupportFallDetect; }
    public void setSupportFallDetect(boolean v) { isSupportFallDetect = v; }
    public boolean isSupportRecording() { return isSupportRecording; }
    public void setSupportRecording(boolean v) { isSupportRecording = v; }
    public boolean isSupportDevicePasswordAuth() { return isSupportDevicePasswordAuth; }
    public void setSupportDevicePasswordAuth(boolean v) { isSupportDevicePasswordAuth = v; }
    public boolean isSupportDeviceChallenge() { return isSupportDeviceChallenge; }
    public void setSupportDeviceChallenge(boolean v) { isSupportDeviceChallenge = v; }
    public boolean isSupportScreenControl() { return isSupportScreenControl; }
    public void setSupportScreenControl(boolean v) { isSupportScreenControl = v; }
    public boolean isSupportUnitSetting() { return isSupportUnitSetting; }
    public void setSupportUnitSetting(boolean v) { isSupportUnitSetting = v; }
    public boolean isSupportAI() { return isSupportAI; }
    public void setSupportAI(boolean v) { isSupportAI = v; }
    public int getActivityDataInterval() { return activityDataInterval; }
    public void setActivityDataInterval(int v) { activityDataInterval = v; }
    /** Order of the capability bits in the device's reply: bit i of the bitmap sets the i-th flag. */
    public static final int FLAG_COUNT = 76;
    public void setFlag(int index, boolean v) {
        switch (index) {
            case 0: isHr = v; break;
            case 1: isBloodOxy = v; break;
            case 2: isHrv = v; break;
            case 3: isSleep = v; break;
            case 4: isDataTypeTemperature = v; break;
            case 5: isPressure = v; break;
            case 6: isBloodPress = v; break;
            case 7: isBloodSugar = v; break;
            case 8: isEcg = v; break;
            case 9: isBreathe = v; break;
            case 10: isStep = v; break;
            case 11: isHrMonitor = v; break;
            case 12: isSupportPPGMonitoring = v; break;
            case 13: isSupportTemperatureMonitoring = v; break;
            case 14: isHealthMontior = v; break;
            case 15: isFunc2HealthAllSwitch = v; break;
            case 16: isSedentary = v; break;
            case 17: isSupportSedentary = v; break;
            case 18: isDrink = v; break;
            case 19: isAlarm = v; break;
            case 20: isRaiseBrightScreen = v; break;
            case 21: isBrightScreenTime = v; break;
            case 22: isBrightScreenSleepTime = v; break;
            case 23: isDND = v; break;
            case 24: isWeather = v; break;
            case 25: isAddressBook = v; break;
            case 26: isRecovery = v; break;
            case 27: isFirmwareUpdate = v; break;
            case 28: isNFC = v; break;
            case 29: isQrCode = v; break;
            case 30: isRestart = v; break;
            case 31: isPowerOff = v; break;
            case 32: isBlueTooth = v; break;
            case 33: isWomenHealth = v; break;
            case 34: isMuslimRing = v; break;
            case 35: isMuslimCountData = v; break;
            case 36: isSupportMuslimTimeDisplayMode = v; break;
            case 37: isVaperPowerData = v; break;
            case 38: isVaperBatteryData = v; break;
            case 39: isActivityDataStaticTran2 = v; break;
            case 40: isHealthRing = v; break;
            case 41: isFindDevice = v; break;
            case 42: isVideoHid = v; break;
            case 43: isVideoHidBook = v; break;
            case 44: isVideoHidMusic = v; break;
            case 45: isVideoHidAndroidBook = v; break;
            case 46: isSetBTName = v; break;
            case 47: isLEDLight = v; break;
            case 48: isTakePhoto = v; break;
            case 49: isWearDir = v; break;
            case 50: isMsgNotification = v; break;
            case 51: isPushMsgEnableSwitch = v; break;
            case 52: isAppFrontAndBack = v; break;
            case 53: isChildAppSwitch = v; break;
            case 54: isNewSport = v; break;
            case 55: isRememberSwitch = v; break;
            case 56: isSupportHrReminder = v; break;
            case 57: isSupportBoReminder = v; break;
            case 58: isSupportMotoVibrationLevel = v; break;
            case 59: isSupportMotoVibrationLevelBR = v; break;
            case 60: isSupportVibrationControl = v; break;
            case 61: isSupportVibrationInterval = v; break;
            case 62: isSupportAlarmVibrationDuration = v; break;
            case 63: isSupportCountReminder = v; break;
            case 64: isSupportSensorRawPPG = v; break;
            case 65: isSupportSensorRawPPGRed = v; break;
            case 66: isSupportSensorRawACC = v; break;
            case 67: isSupportSensorRawIR = v; break;
            case 68: isSupportSensorRawSleep = v; break;
            case 69: isSupportFallDetect = v; break;
            case 70: isSupportRecording = v; break;
            case 71: isSupportDevicePasswordAuth = v; break;
            case 72: isSupportDeviceChallenge = v; break;
            case 73: isSupportScreenControl = v; break;
            case 74: isSupportUnitSetting = v; break;
            case 75: isSupportAI = v; break;
        }
    }
}
