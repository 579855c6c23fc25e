/*
 * Decodes a device's feature-support report, sent as packets of at least 20 bytes whose byte 19
 * numbers the packet from 1 to 5, into one shared FunctionDeviceSupportData. handleWithListener
 * stores the listener and calls handler, which starts a fresh data object on packet 1, dispatches
 * on byte 19 to the matching parsePackageN, then notifies the listener and saves the object
 * through VpSpSaveUtil. Packets 2 to 5 add fields to the object created for packet 1, so a full
 * picture builds up only when they follow it; parsePackage3 also reads the screen-style count
 * written by parsePackage2. Most bytes become SUPPORT when nonzero and are also kept raw as tags,
 * while multi-valued bytes are mapped case by case.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener;
import com.evmero.protocol.model.datas.DeviceFunctionPackage1;
import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.shareprence.VpSpSaveUtil;
import com.evmero.protocol.util.VpBleByteUtil;

import java.util.Locale;

public class FunctionSupportParser extends BaseOperate {

    /**
     * Static, so one value is shared by every instance: it holds the raw byte 5 of the most recent
     * packet 1, the same byte that drives setWeChatSport below.
     */
    public static int weChatSportFlag = 0;
    /**
     * Set by handleWithListener; handler and dispatchPackage call it unconditionally, so it must
     * be assigned before handler runs.
     */
    IDeviceFuctionDataListener listener;
    /**
     * Accumulates across calls: replaced only when packet 1 arrives or when still null, otherwise
     * each packet writes into the same object.
     */
    FunctionDeviceSupportData supportData;

    /**
     * 解析当前包的功能支持,包1
     *
     * @param value
     */
    private void parsePackage1(byte[] value) {
        // Only setNewCalcSport is applied to this object at the end; the package-1 report sent to
        // the listener comes from supportData.getDeviceFunctionPackage1() instead.
        DeviceFunctionPackage1 data = new DeviceFunctionPackage1();
        int[] hexDataPackage1 = VpBleByteUtil.byte2HexToIntArr(value);
        // Byte 0 is not read by any parser and byte 19 is the package selector, so the feature
        // bytes of every package start at index 1.
        byte bpTag = value[1];
        byte drinkTag = value[2];
        byte longseatTag = value[3];
        byte skin_type = value[4];
        weChatSportFlag = value[5];
        byte weChatSportTag = value[5];
        byte cameraTag = value[6];
        byte fatigueTag = value[7];
        byte spo2H = value[8];
        // Taken from the int array built by VpBleByteUtil.byte2HexToIntArr, not from the signed
        // byte, while the guard below tests the raw byte.
        int contactmsgLenth = hexDataPackage1[9];
        byte heartwaring = value[10];
        byte nighttagturntag = value[11];
        byte wamontag = value[12];
        byte screenlight = value[13];
        byte new_calsportflag = value[15];
        byte precise_bp_calibration = value[16];
        byte alarm_feature_tag = value[17];
        byte rateTag = value[18];

        // Inverted compared with the other flags: a tag of 1 means heart detection is unsupported,
        // and any other value, including 0, means supported.
        if (rateTag == 1) {
            supportData.setHeartDetect(EFunctionStatus.UNSUPPORT);
        } else {
            supportData.setHeartDetect(EFunctionStatus.SUPPORT);
        }
        supportData.setRateTag(rateTag);
        // A zero byte leaves the previously stored all-message length as it was.
        if (value[9] != 0) {
            supportData.setAllMsgLength(contactmsgLenth);
        }
        supportData.setBp(bpTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setBpTag(bpTag);

        supportData.setDrink(drinkTag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);

        // Health remind is written only for tags 0, 1 and 2; any other value leaves it unchanged.
        if (longseatTag == 0) {
            supportData.setLongseat(EFunctionStatus.UNSUPPORT);
            supportData.setHealthRemind(EFunctionStatus.UNSUPPORT);
        } else if (longseatTag == 1) {
            supportData.setLongseat(EFunctionStatus.SUPPORT);
            supportData.setHealthRemind(EFunctionStatus.UNSUPPORT);
        } else if (longseatTag == 2) {
            supportData.setLongseat(EFunctionStatus.UNSUPPORT);
            supportData.setHealthRemind(EFunctionStatus.SUPPORT);
        }

        supportData.setLongseat(longseatTag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setSkinType(skin_type);
        supportData.setHeartWaring(heartwaring == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setWeChatSport(weChatSportTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        // Camera is supported only for tags 1 and 2; for example a tag of 3 gives UNSUPPORT.
        supportData.setCamera((cameraTag == 1 || cameraTag == 2) ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);

        supportData.setFatigue(fatigueTag != 0 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setFatigueTag(fatigueTag);

        // The 0xff mask turns the signed byte into 0 to 255, so -3 is stored as 253; it is written
        // again inside the supported branch with the same value.
        supportData.setSpo2hType(spo2H & 0xff);
        // Negative constants match raw bytes from 0x80 up because Java bytes are signed: -3 is
        // 0xFD, -2 is 0xFE, -32 is 0xE0. Any value outside this list takes the else branch.
        if (spo2H == 1 || spo2H == 2 || spo2H == 3 || spo2H == 4 || spo2H == 5 || spo2H == 6 || spo2H == 7 || spo2H == 8 || spo2H == 9 || spo2H == -3 || spo2H == -2 || spo2H == -32) {
            supportData.setSpo2H(EFunctionStatus.SUPPORT);
            supportData.setSpo2hType(spo2H & 0xff);
            // Show is only ever lowered here, for -3; for the other supported types it keeps
            // whatever value it already had.
            if (-3 == spo2H) {
                supportData.setSpo2hShow(EFunctionStatus.UNSUPPORT);
            }
            if (4 == spo2H) {
                supportData.setSpo2HBreathBreak(EFunctionStatus.SUPPORT);
            }
            if (-2 == spo2H) {
                supportData.setSpo2HValueZero(EFunctionStatus.SUPPORT);
            }
            // For supported types outside this subset (1, 3, 4, -32) the adjuster flag is left
            // untouched rather than cleared.
            if (spo2H == 2 || spo2H == -2 || spo2H == 5 || spo2H == 6 || spo2H == 7 || spo2H == 8 || spo2H == -3 || spo2H == 9) {
                supportData.setSpo2HAdjuster(EFunctionStatus.SUPPORT);
            }
            // Low-oxygen remind is saved as true for every supported type except -2, -3 and 8; for
            // example type 4 saves true and type 8 saves false.
            boolean isSupportLow = (spo2H != -2 && spo2H != -3 && spo2H != 8);
            VpSpSaveUtil.getVpSpVariInstance(context).saveSPOH2LowRemain(isSupportLow);
        } else {
            // The saved preference and all three SpO2 flags are explicitly cleared here, unlike
            // the supported branch, which sets only some of them.
            VpSpSaveUtil.getVpSpVariInstance(context).saveSPOH2LowRemain(false);
            supportData.setSpo2H(EFunctionStatus.UNSUPPORT);
            supportData.setSpo2HAdjuster(EFunctionStatus.UNSUPPORT);
            supportData.setSpo2hShow(EFunctionStatus.UNSUPPORT);
        }

        supportData.setNightTurnSetting(nighttagturntag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);

        String lan = Locale.getDefault().getLanguage();
        supportData.setWomenTag(wamontag & (0xff));
        // Women's features are SUPPORT for tags 1 and 3, and for tag 2 only when the default
        // locale language is "zh" or "en"; for example tag 2 with "fr" gives UNSUPPORT, and 0 or
        // any other tag gives UNSUPPORT.
        supportData.setWomen(((wamontag == 0) || (wamontag != 1 && wamontag != 3 && !(wamontag == 2 && (lan.equals("zh") || lan.equals("en"))))) ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);

        supportData.setAngioAdjuster(precise_bp_calibration == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setAlarmTag(alarm_feature_tag);
        // Three outcomes: 0 and -2 clear both alarm flags, 5 to 7 set both, and every other value,
        // such as 1 or 4, enables alarm2 without text alarm.
        if (alarm_feature_tag == 0 || alarm_feature_tag == -2) {
            supportData.setTextAlarm(EFunctionStatus.UNSUPPORT);
            supportData.setAlarm2(EFunctionStatus.UNSUPPORT);
        } else if (alarm_feature_tag == 5 || alarm_feature_tag == 6 || alarm_feature_tag == 7) {
            supportData.setTextAlarm(EFunctionStatus.SUPPORT);
            supportData.setAlarm2(EFunctionStatus.SUPPORT);
        } else {
            supportData.setTextAlarm(EFunctionStatus.UNSUPPORT);
            supportData.setAlarm2(EFunctionStatus.SUPPORT);
        }

        supportData.setScreenLight(screenlight == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setNewCalcSport(new_calsportflag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        data.setNewCalcSport(supportData.getNewCalcSport());
    }


    /**
     * 解析当前包的功能支持，包2
     */
    private void parsePackage2(byte[] value) {
        int[] hexDataPackage2 = VpBleByteUtil.byte2HexToIntArr(value);

        byte outdoor_temperature = value[1];
        byte wathc_day_flag = value[2];
        // Read from the int array; parsePackage1 writes a separate all-message length from its own
        // byte 9.
        int contactmsgLenth = hexDataPackage2[3];

        byte hid_fuction = value[4];
        byte simple_sport_flag = value[5];

        // Byte 9 is read twice: as this on/off weather flag and, via the int array below, as the
        // added weather-style count.
        byte beath_function = value[7];
        byte weather_function = value[9];

        byte v4_hrv_type = value[8];
        int protocolVersion = hexDataPackage2[10];
        byte ecg_flag = value[15];
        byte v4_screenLight_flag = value[12];
        byte sleep_type = value[13];
        byte v4_sport_ext_flag = value[16];
        byte v4_power = value[17];

        supportData.setOriginProtcolVersion(protocolVersion);
        supportData.setContactMsgLength(contactmsgLenth);
        supportData.setCountDown(outdoor_temperature == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        // The watch-day value is written only when byte 2 is nonzero, so a zero keeps the earlier
        // value.
        if (wathc_day_flag != 0) {
            int dayLong = hexDataPackage2[2];
            supportData.setWathcDay(dayLong);
        }

        supportData.setHidFuction(hid_fuction == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        // Stored here and later read by parsePackage3 to decide whether dial switching is
        // supported.
        int dayScreenStyleCount = hexDataPackage2[6];
        supportData.setScreenstyle(dayScreenStyleCount);
        supportData.setBeathFunction(beath_function == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        int dayAddedWeatherStyleCount = hexDataPackage2[9];
        supportData.setWeatherStyle(dayAddedWeatherStyleCount);
        supportData.setWeatherFunction(weather_function == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        // All-day HRV is supported for types 3, 4, 6, 7 and 8; types 7 and 8 also enable app-side
        // detection on the next lines.
        supportData.setAllDayHrvFunc(v4_hrv_type == 3 || v4_hrv_type == 4 || v4_hrv_type == 6 || v4_hrv_type == 7 || v4_hrv_type == 8 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setHrvType(v4_hrv_type);
        supportData.setHrvAppDetectFunction(v4_hrv_type == 7 || v4_hrv_type == 8 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        // Basic HRV is treated as supported for every type except 0 and 5, so type 5 is
        // unsupported here while type 4 is supported.
        supportData.setHrvFunction(v4_hrv_type == 0 || v4_hrv_type == 5 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        // The sport-model day count is stored only when the feature is supported; a zero flag
        // leaves the stored count unchanged.
        if (simple_sport_flag == 0) {
            supportData.setSportModel(EFunctionStatus.UNSUPPORT);
        } else {
            supportData.setSportModel(EFunctionStatus.SUPPORT);
            supportData.setSportmodelday(hexDataPackage2[5]);
        }
        supportData.setScreenLightTime(v4_screenLight_flag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setEcg(ecg_flag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setEcgType(ecg_flag);
        supportData.setSleepTag(sleep_type);
        supportData.setPrecisionSleep(sleep_type == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setMultSportModel(v4_sport_ext_flag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        // This second call decides the stored value: SUPPORT only for raw bytes 1, 3, 4, 5 and the
        // listed negatives between -32 and -20 (0xE0 to 0xEC, with -24 not among them); everything
        // else, including 2, is UNSUPPORT.
        supportData.setMultSportModel(
                ((v4_sport_ext_flag == 0)
                        || (
                        v4_sport_ext_flag != 1 && v4_sport_ext_flag != 3 && v4_sport_ext_flag != 4 && v4_sport_ext_flag != 5 &&
                                v4_sport_ext_flag != -32 && v4_sport_ext_flag != -31 && v4_sport_ext_flag != -30 &&
                                v4_sport_ext_flag != -29 && v4_sport_ext_flag != -28 && v4_sport_ext_flag != -27 &&
                                v4_sport_ext_flag != -26 && v4_sport_ext_flag != -25 && v4_sport_ext_flag != -23 &&
                                v4_sport_ext_flag != -22 && v4_sport_ext_flag != -21 && v4_sport_ext_flag != -20)
                ) ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        // Byte 16 is kept as an int type as well as feeding the multi-sport flag above.
        supportData.setSportModelType(hexDataPackage2[16]);
        supportData.setLowPower(v4_power == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
    }


    /**
     * Reads bytes 1, 2, 4, 6 to 9 and 15 to 18 of packet 3; the others are ignored.
     */
    private void parsePackage3(byte[] value) {
        int[] hexDataPackage3 = VpBleByteUtil.byte2HexToIntArr(value);
        int bigDataTranType = hexDataPackage3[1];
        byte v4_watchUI_Type = value[2];
        // high nibble: server dial count, low nibble: custom dial count
        int watchServerUIServerCount = (v4_watchUI_Type >> 4) & 0x0f;
        int watchServerUICoustomCount = v4_watchUI_Type & 0x0f;
        int v4_tag_info = hexDataPackage3[4];
        int music_control = hexDataPackage3[6];
        int tempture_Type = hexDataPackage3[7];

        byte v4_findPhone = value[8];
        int v4_agps = hexDataPackage3[9];

        int v4_bg_tag = hexDataPackage3[15];
        int v4_cpu_flash = hexDataPackage3[16];
        int v4_met_tag = hexDataPackage3[17];
        int v4_stress_tag = hexDataPackage3[18];
        supportData.setBigDataTranType(bigDataTranType);

        supportData.setWatchUiServerCount(watchServerUIServerCount);
        supportData.setWatchUiCoustomCount(watchServerUICoustomCount);
        supportData.setContactType(v4_tag_info);
        supportData.setContactFunction(v4_tag_info == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setMusicStyle(music_control);
        supportData.setTemptureType(tempture_Type);
        supportData.setTemperatureFunction(tempture_Type == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setCpuType(v4_cpu_flash);
        // MET and stress are both supported only for tags 2 and 3, while their raw tags are stored
        // regardless.
        supportData.setMet(v4_met_tag == 2 || v4_met_tag == 3 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setMetType(v4_met_tag);

        supportData.setStressType(v4_stress_tag);
        supportData.setStress(v4_stress_tag == 2 || v4_stress_tag == 3 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        // Depends on parsePackage2 having stored the screen-style count in this same object first.
        // The sum must exceed 1: for example one built-in style and no server or custom dials
        // gives 1 and UNSUPPORT, while 1 plus one server dial gives SUPPORT.
        supportData.setScreenStyleFunction((supportData.getScreenstyle() + watchServerUIServerCount + watchServerUICoustomCount) > 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setFindDeviceByPhone(v4_findPhone == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setAgps(v4_agps == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        int BloodGlucoseTag = v4_bg_tag;
        // Cleared first because only tags 4, 5, 7, 8 and 9 raise it below; tags above 9 match no
        // branch and leave the glucose and adjusting flags unchanged.
        supportData.setBloodGlucoseMultipleAdjusting(EFunctionStatus.UNSUPPORT);
        if (BloodGlucoseTag == 0) {
            supportData.setBloodGlucose(EFunctionStatus.UNSUPPORT);
            supportData.setBloodGlucoseAdjusting(EFunctionStatus.UNSUPPORT);
        } else if (BloodGlucoseTag == 1) {
            supportData.setBloodGlucose(EFunctionStatus.SUPPORT);
            supportData.setBloodGlucoseAdjusting(EFunctionStatus.UNSUPPORT);
        } else if (BloodGlucoseTag == 2 || BloodGlucoseTag == 6) {
            supportData.setBloodGlucose(EFunctionStatus.SUPPORT);
            supportData.setBloodGlucoseAdjusting(EFunctionStatus.SUPPORT);
        } else if (BloodGlucoseTag == 3) {
            supportData.setBloodGlucose(EFunctionStatus.UNSUPPORT);
            supportData.setBloodGlucoseAdjusting(EFunctionStatus.SUPPORT);
        } else if (BloodGlucoseTag == 4 || BloodGlucoseTag == 5 || BloodGlucoseTag == 7 || BloodGlucoseTag == 8 || BloodGlucoseTag == 9) {
            supportData.setBloodGlucose(EFunctionStatus.SUPPORT);
            supportData.setBloodGlucoseAdjusting(EFunctionStatus.UNSUPPORT);
            supportData.setBloodGlucoseMultipleAdjusting(EFunctionStatus.SUPPORT);
        }
        supportData.setBloodGlucoseTag(BloodGlucoseTag);
        // Risk assessment is independent of the branch above: tags 5, 6, 7 and 9 enable it, so tag
        // 6 has both single adjusting and risk assessment, while tag 8 has multiple adjusting
        // without it.
        if (BloodGlucoseTag == 5 || BloodGlucoseTag == 6 || BloodGlucoseTag == 7 || BloodGlucoseTag == 9) {
            supportData.setBloodGlucoseRiskAssessment(EFunctionStatus.SUPPORT);
        } else {
            supportData.setBloodGlucoseRiskAssessment(EFunctionStatus.UNSUPPORT);
        }
    }

    /**
     * 解析当前包的功能支持，包4
     * 健康评估标志（第17字节）的位 7/6/5 分别表示血糖、血成分、身体成分的健康评估支持
     */
    private void parsePackage4(byte[] value) {
        int[] hexDataPackage3 = VpBleByteUtil.byte2HexToIntArr(value);

        //血成分
        int bloodComponentTag = hexDataPackage3[1];
        //身体成分和世界时钟
        int bodyComponentFlag = hexDataPackage3[2];
        int worldLoLoFlag = hexDataPackage3[3];
        //温度预警
        int temperatureAlarmFlag = hexDataPackage3[4];
        int walletFlag = hexDataPackage3[5];
        int postcardFlag = hexDataPackage3[6];
        int gameSettingFlag = hexDataPackage3[7];
        int aiQATag = hexDataPackage3[8];
        int aiDialTag = hexDataPackage3[9];
        int distanceCalorieGoalTag = hexDataPackage3[10];
        int videoDialTag = hexDataPackage3[11];
        int autoMeasureTag = hexDataPackage3[12];
        int daSportTag = hexDataPackage3[13];
        int photoAlbumTag = hexDataPackage3[14];
        int signServerTag = hexDataPackage3[15];
        // Byte 16 is not read; byte 17 holds both the general health-assessment flag and the
        // per-category bits tested below.
        int healthAssessmentTag = hexDataPackage3[17];
        int miniCheckupTag = hexDataPackage3[18];

        supportData.setAiQA(aiQATag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setAiDial(aiDialTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setAiDialTag(aiDialTag);
        supportData.setAiQaTag(aiQATag);

        supportData.setDistanceCalorieGoal(distanceCalorieGoalTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setVideoDial(videoDialTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);

        supportData.setWallet(walletFlag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setPostcard(postcardFlag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setPhotoAlbum(photoAlbumTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setTemperatureAlarm(temperatureAlarmFlag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setGameSetting(gameSettingFlag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);

        // Set from the tag, then possibly refined by the branch at the end of this method; only
        // the low eight bits of the tag are stored.
        supportData.setBloodComponent(bloodComponentTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setBloodComponentTag(bloodComponentTag & (0xff));
        // These three flags are reset to UNSUPPORT before the checks at the end, which only ever
        // raise them, so each packet 4 decides them from scratch.
        supportData.setBloodComponentSingleCalibration(EFunctionStatus.UNSUPPORT);
        supportData.setBodyComponent(EFunctionStatus.UNSUPPORT);
        supportData.setWorldClock(EFunctionStatus.UNSUPPORT);
        // Only a tag of exactly 1 enables auto-measure; other nonzero values give UNSUPPORT.
        supportData.setAutoMeasure(autoMeasureTag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setServer4g(signServerTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setHealthAssessment(healthAssessmentTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setHealthAssessmentTag(healthAssessmentTag);
        // Each bit is tested independently of the others: a tag of 0xA0 sets blood glucose and
        // body composition but not blood components, while any nonzero tag makes the general flag
        // SUPPORT.
        supportData.setBloodGlucoseHealthAssessment((healthAssessmentTag & 0x80) != 0 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setBloodComponentHealthAssessment((healthAssessmentTag & 0x40) != 0 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setBodyComponentHealthAssessment((healthAssessmentTag & 0x20) != 0 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setDaSport(daSportTag != 0 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
        supportData.setMiniCheckup(miniCheckupTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setMiniCheckupTag(miniCheckupTag);

        // Tag 1 keeps single calibration at UNSUPPORT from the reset above; only tag 2 enables it.
        if (bloodComponentTag == 0) {
            supportData.setBloodComponent(EFunctionStatus.UNSUPPORT);
        } else if (bloodComponentTag == 2) {//0x00：不支持 0x01：支持 0x02：支持单点血成分校准
            supportData.setBloodComponentSingleCalibration(EFunctionStatus.SUPPORT);
        }
        // Body composition and world clock need the exact value 1; for example 2 leaves them
        // UNSUPPORT.
        if (bodyComponentFlag == 1) {
            supportData.setBodyComponent(EFunctionStatus.SUPPORT);
        }

        if (worldLoLoFlag == 1) {
            supportData.setWorldClock(EFunctionStatus.SUPPORT);
        }
    }


    /**
     * Reads bytes 1 to 11 and 13; byte 12 and bytes 14 to 18 of packet 5 are ignored.
     */
    private void parsePackage5(byte[] value) {
        int[] hexDataPackage5 = VpBleByteUtil.byte2HexToIntArr(value);

        //文字推送
        int textImagePushFlag = hexDataPackage5[1];
        int gsr_flag = hexDataPackage5[2];
        int safetyProtection = hexDataPackage5[3];
        int screenTypeTag = hexDataPackage5[4];
        int barometerTag = hexDataPackage5[5];
        int touchICTypeTag = hexDataPackage5[6];
        int newProductionProtocolTag = hexDataPackage5[7];
        int pttControlTag = hexDataPackage5[8];
        int sportsStatusFeatureTag = hexDataPackage5[9];
        int remindEventFeatureTag = hexDataPackage5[10];
        int emotionFlagTag = hexDataPackage5[11];
        int healthLightTag = hexDataPackage5[13];

        // Text push, GSR and safety protection are stored only as SUPPORT or UNSUPPORT; the
        // remaining bytes are also kept as raw tags.
        supportData.setTextImagePush(textImagePushFlag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setGSR(gsr_flag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setSafetyProtection(safetyProtection == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);

        supportData.setPttControlTag(pttControlTag);
        supportData.setScreenTypeTag(screenTypeTag);
        supportData.setBarometerTag(barometerTag);
        supportData.setTouchICTypeTag(touchICTypeTag);
        supportData.setNewProductionProtocolTag(newProductionProtocolTag);
        supportData.setSportsStatusFeatureTag(sportsStatusFeatureTag);
        supportData.setRemindEventFeatureTag(remindEventFeatureTag);
        supportData.setEmotionTag(emotionFlagTag);
        supportData.setHealthLightTag(healthLightTag);
        supportData.setBarometer(barometerTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setTouchICType(touchICTypeTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setNewProductionTestProtocolTag(newProductionProtocolTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setPttControl(pttControlTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setSportStatus(sportsStatusFeatureTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setRemindEvent(remindEventFeatureTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setEmotion(emotionFlagTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        supportData.setHealthLight(healthLightTag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);


    }

    /**
     * 解析包
     *
     * @param value
     */
    private void dispatchPackage(byte[] value) {
        // Shorter packets are ignored here, but handler still notifies the listener and saves the
        // current object afterwards.
        if (value.length < 20) return;
        // Values other than 1 to 5 match no case, so nothing is parsed and no package-specific
        // report is sent.
        byte dataFlag = value[19];
        switch (dataFlag) {
            case 1: {
                parsePackage1(value);
                // Each case parses into supportData first and then reports the matching
                // per-package view taken from it, so the listener sees the values just parsed.
                listener.onDeviceFunctionPackage1Report(supportData.getDeviceFunctionPackage1());
            }
            break;
            case 2: {
                parsePackage2(value);
                listener.onDeviceFunctionPackage2Report(supportData.getDeviceFunctionPackage2());
            }
            break;
            case 3: {
                parsePackage3(value);
                listener.onDeviceFunctionPackage3Report(supportData.getDeviceFunctionPackage3());
            }
            break;
            case 4: {
                parsePackage4(value);
                listener.onDeviceFunctionPackage4Report(supportData.getDeviceFunctionPackage4());
            }
            break;
            case 5: {
                parsePackage5(value);
                listener.onDeviceFunctionPackage5Report(supportData.getDeviceFunctionPackage5());
            }
            break;
        }

    }


    @Override
    public void handler(byte[] value) {

        // Packet 1 starts a new report sequence, so the old object is dropped and fields from an
        // earlier sequence do not carry over.
        if (value.length >= 20 && value[19] == 1) {//第一包
            supportData = null;
        }
        // Also covers the case where the first packet seen is not packet 1; packets 2 to 5 then
        // fill a new object.
        if (supportData == null) {
            supportData = new FunctionDeviceSupportData();
        }
        dispatchPackage(value);
        // Runs after every packet, including short or unknown ones, so the listener and the saved
        // copy always hold the latest accumulated state.
        listener.onFunctionSupportDataChange(supportData);
        VpSpSaveUtil.getVpSpVariInstance(context).saveDeviceFunctionA7(supportData);

    }

    @Override
    public void handleWithListener(byte[] value, IListener listener) {
        // The cast requires an IDeviceFuctionDataListener; another IListener type throws
        // ClassCastException before any parsing happens.
        this.listener = (IDeviceFuctionDataListener) listener;
        handler(value);
    }
}
