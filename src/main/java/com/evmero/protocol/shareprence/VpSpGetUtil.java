/*
 * Answers questions about a connected device by reading stored values by key through SpUtil: its
 * name and version strings, feature flags, numeric type tags and on/off settings. One instance per
 * process is shared through getVpSpVariInstance, which binds the application context once; every
 * getter then goes through readBoolean, readInt or readString. Those helpers catch any exception,
 * print the key and return a fixed sentinel instead of throwing. Many results are derived rather
 * than stored: type tags are compared with fixed values, a few flags are gated by the constant
 * mask in hasFeatureBit, and getSupportReadDeviceManual combines private predicates into an
 * ordered list.
 */
package com.evmero.protocol.shareprence;

import android.content.Context;

import com.evmero.protocol.model.enums.DeviceManualDataType;
import com.evmero.protocol.model.enums.ECPUPlatform;
import com.evmero.protocol.model.enums.ECpuType;
import com.evmero.protocol.model.enums.EScreenType;
import com.evmero.protocol.model.enums.ETemperatureUnit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * description :获取SharePreference当中的数据
 */

public class VpSpGetUtil {

    /**
     * Volatile so the double-checked locking in getVpSpVariInstance never hands out a partly built
     * object; once set it is never replaced.
     */
    private static volatile VpSpGetUtil instance;
    /**
     * Shared by every read helper and set only once, inside the synchronized block, before
     * instance becomes non-null, so any thread that sees the instance also sees this context.
     */
    private static Context appContext;

    /**
     * Returns false, not defaultValue, when SpUtil throws, so a failed read and a stored false
     * look the same to callers; the key is printed to help trace which entry failed.
     */
    private boolean readBoolean(String key, boolean defaultValue) {
        boolean result = false;
        try {
            result = SpUtil.getBoolean(appContext, key, defaultValue);
        } catch (Exception e) {
            System.out.println("sp boolean->" + key);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * On failure this returns -2 rather than the default, so tag comparisons such as == 3 fall
     * through as false; checks written as != 0, for example isSupportEmotion or isSupportAiDial,
     * instead see -2 as true.
     */
    private int readInt(String key, int defaultValue) {
        int result = -2;
        try {
            result = SpUtil.getInt(appContext, key, defaultValue);
        } catch (Exception e) {
            System.out.println("sp int->" + key);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * On failure the text "none-null" is returned, not defaultValue, so callers that test for an
     * empty string treat a failed read as a real value.
     */
    private String readString(String key, String defaultValue) {
        String result = "none-null";
        try {
            result = SpUtil.getString(appContext, key, defaultValue);
        } catch (Exception e) {
            System.out.println("sp string->" + key);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Private so the only way to get an instance is the singleton accessor below.
     */
    private VpSpGetUtil() {
    }

    /**
     * Only the first call uses its context; later calls ignore the argument and return the same
     * object. A null context on that first call throws a NullPointerException from
     * getApplicationContext, and instance stays null.
     */
    public static VpSpGetUtil getVpSpVariInstance(Context context) {
        if (instance == null) {
            synchronized (VpSpGetUtil.class) {
                if (instance == null) {
                    // Keeping the application context instead of the given one means the stored
                    // reference lives as long as the process rather than as long as a screen or
                    // service.
                    appContext = context.getApplicationContext();
                    instance = new VpSpGetUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 获取设备的名字
     *
     * @return
     */
    public String getDeviceName() {
        String value = readString("info_device_name", "");
        return value;
    }

    /**
     * 获取版本号
     *
     * @return
     */
    public String getVersion() {
        String version = readString("info_device_version", "");
        return version;
    }

    /**
     * 获取测试版本号
     *
     * @return
     */
    public String getTestVersion() {
        String testversion = readString("info_device_version_test", "");
        return testversion;
    }

    /**
     * 获取构建号
     *
     * @return
     */
    public String getDeviceNumber() {
        String buildnumber;
        buildnumber = readString("info_device_number", "");

        return buildnumber;
    }

    /**
     * 获取供应商的SDk version inforamtion信息
     *
     * @return
     */
    public String getSdkInfo() {
        String value;
        value = readString("info_updateuse_sdkinfo", "");
        return value;
    }

    /**
     * 获取显示到UI上面的版本信息，版本号加查找到的可以升级的信息
     *
     * @param version
     * @return
     */
    public String getUpdateInfo(String version) {
        // The key is built per version, so each version string has its own entry: "1.2" reads
        // "info_update_dateinfo_1.2". A null version turns into the text "null" by string
        // concatenation, which reads "info_update_dateinfo_null".
        String value = readString("info_update_dateinfo_" + version, "");
        return value;
    }

    /**
     * 获取构建的UseDateInforamtion信息
     *
     * @return
     */
    public String getUseDateInfo() {
        String value;
        value = readString("info_use_dateinfo", "");
        return value;
    }

    /**
     * 是否支持BT功能
     *
     * @return
     */
    //******************************************是否支持外部功能***************************************************
    public boolean isSupportBTFunction() {
        boolean value = readBoolean("is_have_bt_function", false);
        return value;
    }

    /**
     * 是否支持HID功能
     *
     * @return
     */
    public boolean isSupportHid() {
        boolean value = readBoolean("is_have_function_hid", false);
        return value;
    }

    /**
     * 是否支持ANGIO算法更新
     *
     * @return
     */
    public boolean isSupportAngioAdjuster() {
        boolean value = readBoolean("is_have_function_angio_adjuster", false);
        return value;
    }

    /**
     * 是否支持距离换算公制与英制
     *
     * @return
     */
    public boolean isSupportMetricsystem() {
        boolean value = readBoolean("is_have_function_metricsystem", false);
        return value;
    }

    public boolean isSupportNightturnSetting() {
        boolean value = readBoolean("is_have_function_nightturn_setting", false);
        return value;
    }


    /**
     * 是否支持BP的检测
     *
     * @return
     */
    public boolean isSupportBp() {
        boolean value = readBoolean("is_have_function_bp", false);
        return value;
    }

    /**
     * 是否支持佩戴检测
     *
     * @return
     */
    public boolean isSupportCheckWear() {
        boolean value = readBoolean("is_have_function_check_wear", false);
        return value;
    }

    /**
     * 是否打开断连提醒的功能
     *
     * @return
     */
    public boolean isOpenDisconnectRemind() {
        boolean value = readBoolean("is_open_disconnect_remind", false);
        return value;
    }

    /**
     * 是否支持断连提醒的功能
     *
     * @return
     */
    public boolean isSupportDisconnectRemind() {
        boolean value = readBoolean("is_have_function_disconnect_remind", false);
        return value;
    }

    /**
     * 是否打开自动来电的功能
     *
     * @return
     */
    public boolean isOpenAutoIncall() {
        boolean value = readBoolean("is_open_autoincall", false);
        return value;
    }

    /**
     * 是否支持世界时钟
     *
     * @return
     */
    public boolean isSupportWorldClock() {
        boolean value = readBoolean("is_have_world_clock", false);
        return value;
    }

    /**
     * 是否支持微信运动
     *
     * @return
     */
    public boolean isSupportWechatSport() {
        boolean value = readBoolean("is_have_function_wechat_sport", false);
        return value;
    }

    /**
     * 是否支持ECG的检测
     *
     * @return
     */
    public boolean isSupportECG() {
        boolean value = readBoolean("is_have_function_ecg", false);
        return value;
    }

    /**
     * 是否支持皮肤检测
     *
     * @return
     */
    public boolean isSupportSkin() {
        boolean value = readBoolean("is_have_function_skin", false);
        return value;
    }

    /**
     * 是否支持ECG多导联的检测
     *
     * @return
     */
    public boolean isSupportEcgMultiLead() {
        // The key is read up to three times, with 1 as the default; only the values 7, 10 and 12
        // return true, so an unset key gives false.
        boolean value = readInt("ecg_type", 1) == 7 || readInt("ecg_type", 1) == 10 || readInt("ecg_type", 1) == 12;
        return value;
    }

    /**
     * The answer is a deny-list over getECGType: the types 0 to 5 and 7 give false, and anything
     * else gives true. For example 6 gives true, an unset key reads 0 and gives false, and a
     * failed read gives -2, which is not in the list, so true.
     */
    public boolean isSupportEcgMultiDiagnoses() {
        boolean value = true;
        int type = getECGType();
        if (type == 0x00 || type == 0x01 || type == 0x02 || type == 0x03 || type == 0x04
                || type == 0x05 || type == 0x07) {
            value = false;
        }
        return value;
    }

    /**
     * 血氧提醒标志
     *
     * @return
     */
    public boolean isSupportSp02hRemain() {
        boolean value = readBoolean("is_have_function_spo2h_not_support_remain", false);
        return value;
    }

    /**
     * 是否支持倒计时
     *
     * @return
     */
    public boolean isSupportCountdown() {
        boolean value = readBoolean("is_have_function_countdown", false);
        return value;
    }

    /**
     * 是否支持健康提醒
     *
     * @return
     */
    public boolean isSupportHealthRemind() {
        boolean value = readBoolean("is_have_function_health_remind", false);
        return value;
    }

    /**
     * 是否支持 更改界面
     *
     * @return
     */
    public boolean isSupportScreenStyle() {
        boolean value = readBoolean("is_have_function_screen_style", false);
        return value;
    }

    public boolean isSupportScreenStyle_type() {
        boolean value = readBoolean("is_have_function_screen_style", false);
        return value;
    }

    /**
     * 是否支持RATE
     *
     * @return
     */
    public boolean isSupportRate() {
        boolean value = readBoolean("is_have_function_rate", false);
        return value;
    }

    /**
     * 是否支持自动来电
     *
     * @return
     */
    public boolean isSupportAutoIncall() {
        boolean value = readBoolean("is_have_function_autoincall", false);
        return value;
    }

    /**
     * 是否支持AGPS
     *
     * @return
     */
    public boolean isSupoortAGPS() {
        boolean value = readBoolean("is_have_function_agsp", false);
        return value;
    }

    /**
     * 是否支持PPG
     *
     * @return
     */
    public boolean isSupportPPG() {
        boolean value = readBoolean("is_have_function_ppg", false);
        return value;
    }

    /**
     * 是否支持查找设备
     *
     * @return
     */
    public boolean isSupportFindDevice() {
        boolean value = readBoolean("is_have_function_find_device", false);
        return value;
    }

    /**
     * 是否支持CAMERA
     *
     * @return
     */
    public boolean isSupportCamera() {
        boolean value = readBoolean("is_have_function_camera", false);
        return value;
    }

    /**
     * 是否支持单独心率
     *
     * @return
     */
    public boolean isSupportFivemiuteHeart() {
        boolean value = readBoolean("is_have_function_fivemiute_heart", false);
        return value;
    }

    /**
     * 是否支持单独血压
     */
    public boolean isSupportFivemiuteBp() {
        boolean value = readBoolean("is_have_function_fivemiute_bp", false);
        return value;
    }

    /**
     * 是否支持心率报警
     *
     * @return
     */
    public boolean isSupportHeartwaring() {
        boolean value = readBoolean("is_have_function_heartwaring", false);
        return value;
    }

    /**
     * 是否支持休息时间呼吸率检测
     *
     * @return
     */
    public boolean isSupportBreath() {
        boolean value = readBoolean("is_have_function_breath", false);
        return value;
    }

    /**
     * 设备是否支持重新计算步数
     *
     * @return
     */
    public boolean isSupportCalcStepNew() {
        boolean value = readBoolean("is_have_function_calc_step_new", false);
        return value;
    }

    /**
     * 设备是否支持精准睡眠
     *
     * @return
     */
    public boolean isSupportPreciseSleep() {
        boolean value = readBoolean("is_have_function_precise_sleep", false);
        return value;
    }

    /**
     * 是否支持运动超量提醒
     *
     * @return
     */
    public boolean isSupportSportOverRemain() {
        boolean value = readBoolean("is_have_function_sport_over_remain", false);
        return value;
    }

    /**
     * 是否支持运动模式
     *
     * @return
     */
    public boolean isSupportSportModel() {
        boolean value = readBoolean("is_have_function_sport_model", false);
        return value;
    }

    public boolean isSupportDrink() {
        boolean value = readBoolean("is_have_function_drink", false);
        return value;
    }

    public boolean isSupportLongseat() {
        boolean value = readBoolean("is_have_function_longseat", false);
        return value;
    }

    public boolean isSupportMultSportModel() {
        boolean value = readBoolean("is_have_function_multsportmodel", false);
        return value;
    }

    /**
     * 是否支持解析运动模式的数据类型
     *
     * @return
     */
    public boolean isParseSportModel() {
        // True when the sport-model flag is set. If it is not, the origin protocol version
        // decides, and only 4 or 5 turn it on; with the default of 0 it stays false.
        boolean value = false;
        if (isSupportSportModel()) {
            value = true;
        } else {
            int origin = getOriginProtocolVersion();
            if (origin == 4) {
                value = true;
            }
            if (origin == 5) {
                value = true;
            }

        }
        return value;
    }

    /**
     * 是否支持多闹钟
     *
     * @return
     */
    public boolean isSupportMultiAlarm() {
        boolean value = readBoolean("is_have_function_multi_alarm", false);
        return value;
    }

    /**
     * 是否支持语音播报血压心率
     *
     * @return
     */
    public boolean isSupportVoiceBpHeart() {
        boolean value = readBoolean("is_have_function_voice_bp_heart", false);
        return value;
    }

    /**
     * 是否支持文字闹钟
     *
     * @return
     */
    public boolean isSupportTextAlarm() {
        boolean value = readBoolean("is_have_function_text_alarm", false);
        return value;
    }

    /**
     * 是否支持天气
     *
     * @return
     */
    public boolean isSupportWeather() {
        boolean value = readBoolean("is_have_function_weather", false);
        return value;
    }

    /**
     * 是否支持省电模式
     *
     * @return
     */
    public boolean isSupportLowPower() {
        boolean value = readBoolean("is_have_function_low_power", false);
        return value;
    }

    /**
     * 是否支持查找手机界面
     *
     * @return
     */
    public boolean isSupportFindPhoneUi() {
        boolean value = readBoolean("is_have_function_find_phone_ui", false);
        return value;
    }

    /**
     * 是否支持秒表
     *
     * @return
     */
    public boolean isSupportSecondsWatch() {
        boolean value = readBoolean("is_have_function_seconds_watch", false);
        return value;
    }

    /**
     * 是否支持手机查找设备
     *
     * @return
     */
    public boolean isSupportFindDeviceByPhone() {
        boolean value = readBoolean("is_have_function_find_device_by_phone", false);
        return value;
    }

    /**
     * 是否支持屏幕亮度调节
     *
     * @return
     */
    public boolean isSupportScreenlight() {
        boolean value = readBoolean("is_have_function_screenlight", false);
        return value;
    }

    /**
     * 是否支持亮屏时长设置
     *
     * @return
     */
    public boolean isSupportScreenlightTime() {
        boolean value = readBoolean("is_have_function_screen_time", false);
        return value;
    }

    /**
     * 心率自动检测是否打开
     *
     * @return
     */
    public boolean isHeartRateDetectOpen() {
        boolean value = readBoolean("is_open_fivemiute_heart", false);
        return value;
    }

    /**
     * 是否支持 血液成分检测
     *
     * @return
     */
    public boolean isSupportBloodComponentDetect() {
        boolean value = readBoolean("is_have_blood_component", false);
        return value;
    }

    /**
     * 是否支持 血液成分单点校准
     *
     * @return
     */
    public boolean isSupportBloodComponentSingleCalibration() {
        boolean value = readBoolean("is_have_blood_component_single_calibration", false);
        return value;
    }

    //消息推送长度
    public int getAllLength() {
        // The default of 4 applies only when the key is absent; a failed read gives -2.
        int value = readInt("count_message_post_number", 4);
        return value;
    }

    //昵称长度
    public int getNickNameLength() {
        int value = readInt("count_nickname_post_number", 0);
        return value;
    }

    public int getPersonHeight() {
        // 175 is returned when no height has been stored.
        int value = readInt("count_person_height", 175);
        return value;
    }

    public int getMaxContactLimit() {
        // A contact type of 3 allows 20 contacts; every other value, including an unset key (0)
        // and a failed read (-2), allows 10.
        return getContactType() == 3 ? 20 : 10;
    }

    /**
     * 音乐样式
     *
     * @return
     */
    public int getMusicType() {
        int value = readInt("count_music_style_type", 0);
        return value;
    }

    /**
     * A music style of 1 counts as having music without looking further; any other style falls
     * back to the stored music-control flag.
     */
    public boolean isHaveMusicFunction() {
        boolean value = true;
        int type = getMusicType();
        if (type != 1) {
            value = isHaveMusicControlFunction();
        }
        return value;
    }

    public boolean isHaveMusicControlFunction() {
        boolean value = readBoolean("is_have_function_music_control", false);
        return value;
    }

    /**
     * 是否支持 应用打开APP运动模式
     *
     * @return
     */
    public boolean isSupportAppOpenSport() {
        boolean value = readBoolean("is_support_da_sport", false);
        return value;
    }

    /**
     * 女性功能类型
     *
     * @return
     */
    public int getWomenTag() {
        int value = readInt("women_type", 0);
        return value;
    }

    /**
     * 设备是否支持女性生理周期设置提醒
     *
     * @return
     */
    public boolean isSupportWomenSetting() {
        boolean value = false;
        // Bit 0 of the constant mask in hasFeatureBit is set, so this gate always passes and the
        // answer comes from the stored flag alone.
        if (hasFeatureBit(0)) {
            value = readBoolean("is_have_function_women_setting", false);
        }
        return value;
    }

    /**
     * 天气样式
     *
     * @return
     */
    public int getWeatherType() {
        int value = readInt("count_weather_style_type", 0);
        return value;
    }

    /**
     * 温度样式
     *
     * @return
     */
    public int getTemperatureType() {
        int value = readInt("count_tempture_style_type", 0);
        return value;
    }

    public int getStressType() {
        int value = readInt("stress_type", 0);
        return value;
    }

    public int getMetType() {
        int value = readInt("met_type", 0);
        return value;
    }

    public boolean isSupportStress() {
        boolean value = readBoolean("fuction_stress", false);
        return value;
    }

    //是否支持读取压力手动数据
    private boolean isStressFunction() {
        // Used only by getSupportReadDeviceManual; the stress tag must be exactly 3, which is the
        // same test as isSupportMetAppDetect makes against the MET tag.
        boolean value = readInt("stress_type", 0) == 3;
        return value;
    }

    //是否支持体温
    private boolean isBodyTemperatureFunction() {
        boolean value = false;
        return value;
    }

    //是否支持心率
    private boolean isHeartRateFunction() {
        // A rate tag of 7 or 8 marks heart-rate data that can be read manually; the key may be
        // read twice, because the second read only happens when the first is not 7.
        boolean value = readInt("function_rate_tag", 0) == 7
                || readInt("function_rate_tag", 0) == 8;
        return value;
    }

    //是否支持血液成分
    private boolean isBloodComponentFunction() {
        // Only a blood-component tag of 3 counts.
        boolean value = readInt("function_blood_component_tag", 0) == 3;
        return value;
    }

    private boolean isMetFunction() {
        // Gives the same result as the public isSupportMetAppDetect, because both test met_type ==
        // 3; this copy feeds the manual-data list.
        boolean value = readInt("met_type", 0) == 3;
        return value;
    }

    public int getHrvType() {
        int value = readInt("hrv_type", 0);
        return value;
    }

    /**
     * 是否支持独立的HRV app连续检测功能
     *
     * @return
     */
    public boolean isSupportAllDayHRV() {
        boolean value = false;
        // Bit 2 of the mask is set, so the stored all-day HRV flag decides the result.
        if (hasFeatureBit(2)) {
            value = readBoolean("is_have_function_all_day_hrv", false);
        }
        return value;
    }

    /**
     * 是否支持HRV
     *
     * @return
     */
    public boolean isSupportHRV() {
        boolean value = false;
        if (hasFeatureBit(2)) {
            value = readBoolean("is_have_function_hrv", false);
        }
        return value;
    }

    public boolean isSupportHrvAppDetect() {
        // HRV types 7 and 8 both count as app-side detection, while isHrvFunction below accepts
        // only 8 for manual reads.
        return readInt("hrv_type", 0) == 7 || readInt("hrv_type", 0) == 8;
    }

    private boolean isHrvFunction() {
        boolean value = readInt("hrv_type", 0) == 8;
        return value;
    }

    private boolean isMiniCheckupFunction() {
        // Mini checkup types 1, 3 and 4 count; 2 and an unset key (0) do not.
        boolean value = readInt("mini_checkup_type", 0) == 1
                || readInt("mini_checkup_type", 0) == 3
                || readInt("mini_checkup_type", 0) == 4;
        return value;
    }

    public int getMiniCheckupType() {
        int value = readInt("mini_checkup_type", 0);
        return value;
    }

    public boolean isSupportMiniCheckup() {
        return readBoolean("is_support_mini_checkup", false);
    }

    public int getBigTranType() {
        int value = readInt("count_bigdata_tran_type", 0);
        return value;
    }

    //**************************************判断Spo2h类型*******************************
    // 是否支持血氧
    public boolean isSupportSpo2h() {
        boolean value = false;
        // Gated by mask bit 1, which is set, so this returns the stored flag.
        // isSupportSpoh2NightMonitor reads the same key without the gate and therefore returns the
        // same value.
        if (hasFeatureBit(1)) {
            value = readBoolean("is_have_function_spo2h", false);
        }
        return value;
    }

    public int getSpo2hType() {
        return readInt("function_spo2h_type", 0);
    }

    public boolean isSupportSpo2hDetectionSwitch() {
        // The detection switch is offered only when SpO2 is supported and the type is not 8; type
        // 8 still counts as all-day monitoring in supportSpo2hAllDay.
        return isSupportSpo2h() && getSpo2hType() != 8;
    }

    // 设备是否支持全天血氧检测
    public boolean supportSpo2hAllDay() {
        int spot2Type = readInt("function_spo2h_type", 0);
        // Types 6, 7, 8 and 9 mean all-day monitoring; an unset key reads 0 and gives false.
        return (spot2Type == 6) || (spot2Type == 7) || (spot2Type == 8) || (spot2Type == 9);
    }

    private boolean isSpo2hType9() {
        // Only type 9 adds blood oxygen to the manual-read list, even though types 6 to 8 also
        // count as all-day.
        return readInt("function_spo2h_type", 0) == 9;
    }

    //血糖是否支持
    private boolean isBloodGlucoseFunction() {
        // Glucose tags 8 and 9 allow manual reads; the same key is exposed unchanged by
        // getBloodGlucoseTag.
        boolean value = readInt("blood_glocose_tag", 0) == 8
                || readInt("blood_glocose_tag", 0) == 9;
        return value;
    }

    //**************************************判断BloodPressure类型*******************************
    //是否支持读取血压手动数据
    private boolean isBloodPressureFunction() {
        // Bp tags 3, 4 and 5 allow manual reads, while isSupportBumpBp below accepts only 3 and 5,
        // so tag 4 is readable but reports no bump measurement.
        return readInt("function_bp_tag", 0) == 3 || readInt("function_bp_tag", 0) == 4
                || readInt("function_bp_tag", 0) == 5;
    }

    //是否支持BumpBp测量
    public boolean isSupportBumpBp() {
        boolean value = readInt("function_bp_tag", 0) == 3 || readInt("function_bp_tag", 0) == 5;
        return value;
    }

    public int getBloodPressureTag() {
        return readInt("function_bp_tag", 0);
    }

    public boolean isSupportCheckTemptureByApp() {
        boolean value = readBoolean("is_have_tempture_detect_by_app", false);
        return value;
    }

    public boolean isSupportSettingsTemperatureUnit() {
        boolean value = readBoolean("is_support_setting_temperature_unit", false);
        return value;
    }

    /**
     * MTU 值
     */
    public int getMtuValue() {
        // -1 means no MTU has been stored, and -2 means the read failed; callers should check for
        // both before using the value as a size.
        int MTU = readInt("device_mtu_value", -1);
        return MTU;
    }

    //是否支持体温读取
    public boolean isSupportReadTempture() {
        boolean value = readBoolean("is_support_read_tempturedata", false);
        return value;
    }

    /**
     * 是否支持健康评估
     *
     * @return
     */
    public boolean isSupportHealthAssessment() {
        boolean value = readBoolean("is_support_health_assessment", false);
        return value;
    }

    /**
     * 是否支持血液成分健康评估
     */
    public boolean isSupportBloodComponentHealthAssessment() {
        boolean value = readBoolean("is_support_health_assessment_blood_component", false);
        return value;
    }

    /**
     * 是否支持血糖健康评估
     */
    public boolean isSupportBloodGlucoseHealthAssessment() {
        boolean value = readBoolean("is_support_health_assessment_blood_glucose", false);
        return value;
    }

    /**
     * 是否支持身体成分健康评估
     */
    public boolean isSupportBodyComponentHealthAssessment() {
        boolean value = readBoolean("is_support_health_assessment_body_component", false);
        return value;
    }

    /**
     * 是否支持底光功能
     *
     * @return
     */
    public boolean isSupportHealthLight() {
        boolean value = readBoolean("is_support_health_light", false);
        return value;
    }

    /**
     * 是否支持安全防护
     *
     * @return
     */
    public boolean isSupportSafetyProtection() {
        boolean value = readBoolean("is_support_safety_protection", false);
        return value;
    }

    /**
     * 是否支持UI主动获取运动模式的状态
     *
     * @return
     */
    public boolean isSupportSportStatus() {
        boolean value = readBoolean("is_support_sport_status", false);
        return value;
    }

    /**
     * 是否支持联系人功能
     *
     * @return
     */
    public boolean isSupportContactFunction() {
        boolean value = readBoolean("is_have_contact_function", false);
        return value;
    }

    /**
     * 是否支持手环发起sos求救功能
     *
     * @return
     */
    public boolean isSupportSOSContactFunction() {

        // Both conditions must hold: the contact flag and a contact type of 2 or 3. Type 3 is also
        // the one that raises the limit in getMaxContactLimit to 20.
        boolean sAndn = false;

        boolean have = isSupportContactFunction();

        int type = getContactType();

        if (type == 2 || type == 3) {
            sAndn = true;
        } else {
            sAndn = false;
        }

        boolean value = have && sAndn;

        return value;
    }

    public int getContactType() {
        int value = readInt("contact_type", 0);
        return value;
    }

    public int getCPUType() {
        int value = readInt("cpu_type", 0);
        return value;
    }

    /**
     * @return 是否支持血氧呼吸暂停
     */
    public boolean isSupportSBBR() {
        boolean value = readBoolean("is_have_function_spo2h_breather_break", false);
        return value;
    }

    /*****************自动测量的开关都放在这里 start*********/
    //是否支持自动测量
    public boolean isSupportAutoMeasure() {
        return readBoolean("is_support_auto_measure", false);
    }

    //是否打开App自动测量体温
    public boolean isOpenTemperatureDetectByApp() {
        return readBoolean("is_open_auto_temperature_detect", false);
    }

    //是否支持检测血糖
    public boolean isSupportBloodGlucose() {
        return readBoolean("fuction_blood_glucose", false);
    }

    //是否支持动态血糖检测功能
    public boolean isSupportBloodGlucoseDetect() {
        return readBoolean("is_have_function_blood_glucose", false);
    }

    /**
     * 是否支持手环血糖分档调整功能
     *
     * @return
     */
    public boolean isSupportBloodGlucoseAdjusting() {
        return readBoolean("is_have_function_blood_glucose_adjusting", false);
    }
    /**
     * 是否支持血糖风险评估
     *
     * @return
     */
    public boolean isSupportBloodGlucoseRiskAssessment() {
        return readBoolean("is_have_function_blood_glucose_risk_assessment", false);
    }

    // 血糖多点校准
    public boolean isSupportBloodGlucoseMultipleAdjusting() {
        return readBoolean("is_have_function_blood_glucose_multiple_adjusting", false);
    }
    // 血糖动态检测开关
    public boolean isOpenBloodGlucoseDetectSwitch() {
        return readBoolean("blood_glucose_detection", false);

    }
    // 静止心率的MET
    public boolean isSupportMet() {
        return readBoolean("fuction_met", false);
    }

    // app 检测met功能
    public boolean isSupportMetAppDetect() {
        return readInt("met_type", 0) == 3;
    }

    //用户设置MET开关
    public boolean isOpenMetDetectSwitch() {
        return readBoolean("met_detection", false);
    }

    //血液成分
    public boolean isSupportBloodComponent() {
        return readBoolean("is_have_blood_component", false);
    }

    //身体成分
    public boolean isSupportBodyComponent() {
        return readBoolean("is_have_body_component", false);
    }

    //算法类型（手环）
    public int getSkinType() {
        return readInt("function_skin_type", 0);
    }

    //情绪算法入口
    public int getEmotionType() {
        return readInt("tag_emotion", 0);
    }

    //血糖类型
    public int getBloodGlucoseTag() {
        return readInt("blood_glocose_tag", 0);
    }

    /**
     * App SDK 是否支持情绪 appsdk
     */
    public boolean isSupportEmotion() {
        // Any non-zero emotion tag counts as supported, including the -2 returned on a failed
        // read, while only tag 1 counts as app detection and manual-read support.
        return (getEmotionType() != 0x00);
    }

    // app sdk 检测情绪功能
    public boolean isSupportEmotionAppDetect() {
        return (getEmotionType() == 0x01);
    }

    //是否支持读取情绪手动数据
    private boolean isEmotionFunction() {
        return readInt("tag_emotion", 0) == 1;
    }

    //算法类型
    public int getFatigueType() {
        return readInt("tag_fatigue", 0);
    }

    //是否支持读取疲劳手动数据
    private boolean isFatigueFunction() {
        // Only fatigue tag 2 adds fatigue to the manual-read list, whereas isSupportFtgAppDetect
        // accepts any non-zero tag.
        return readInt("tag_fatigue", 0) == 2;
    }

    //手动检测疲劳功能
    public boolean isSupportFtg() {
        return readBoolean("is_have_function_ftg", false);
    }

    // app 疲劳检测
    public boolean isSupportFtgAppDetect() {
        return (getFatigueType() != 0);
    }

    //检测GSR开关接口
    public boolean isSupportGSR() {
        return readBoolean("is_support_gsr", false);
    }

    //检测GSR类型
    private boolean isSkinConductanceFunction() {
        // A GSR tag of 2 adds skin conductance to the manual-read list; the public isSupportGSR
        // uses a separate boolean key.
        return readInt("gsr_tag", 0) == 2;
    }

    //是否支持提醒事件
    public boolean isSupportRemindEvent() {
        return readBoolean("is_support_remind_event", false);
    }

    //固定的功能位掩码，判断第bit位是否打开
    boolean hasFeatureBit(int bit) {
        // The mask is the constant 0x0f, so bits 0 to 3 are on and every higher bit is off. For
        // example, bit 2 gives 0x0f >> 2 = 0x03, and 0x03 & 1 = 1, so true; bit 4 gives 0x0f >> 4
        // = 0, so false.
        int feature = 0x0f;
        boolean res = ((feature >> bit) & 0x01) != 0x00;
        return res;
    }

    /**
     * 遍历SputilVari对应的值
     */
    public String traversalShareperence() throws IllegalAccessException {
        // Each public field of SputilVari is read by reflection, and its value as text becomes the
        // key. The field name picks the reader: a name containing "IS" reads a boolean, "COUNT"
        // reads an int with -1 as default, "INFO" reads a string with "null" as default, and
        // anything else is reported as an invalid name. The checks run in that order, so a name
        // containing both "INFO" and "IS" is read as a boolean.
        StringBuffer buffer = new StringBuffer();
        SputilVari vari = new SputilVari();
        // getFields returns public fields only, and Java does not guarantee their order, so the
        // order of lines in the dump can differ between runtimes.
        Field[] fields = vari.getClass().getFields();
        for (Field field : fields) {
            String name = field.getName();
            String key = String.valueOf(field.get(name));
            String value;

            if (name.contains("IS")) {
                value = key + "-->" + readBoolean(key, false);
            } else if (name.contains("COUNT")) {
                value = key + "-->" + readInt(key, -1);
            } else if (name.contains("INFO")) {
                value = key + "-->" + readString(key, "null");
            } else {
                value = name + "--> invailt name";
            }
            // This one field is still read but left out of the output; every other field adds one
            // line ending in a newline.
            if (!name.equals("INFO_UPDATEUSE_SDKINFO")) {
                buffer.append(value);
                buffer.append("\n");
            }
        }
        return buffer.toString();
    }

    /******************************************CPU TYPE相关***************************************************/
    //CPU的类型
    public boolean isZKDevice() {
        // CPU types 3 and 4 both belong to this family; isZK569XDevice narrows it to 4 alone.
        return getCPUType() == 3 || getCPUType() == 4;
    }

    /**
     * 判断是否项目是 新ZK569X设备
     */
    public boolean isZK569XDevice() {
        return isZKDevice() && getCPUType() == 4;
    }

    public boolean isJieLiDevice() {
        return getCPUType() == 1;
    }

    /**
     * 判断是否项目是 新nordic手环
     */
    public boolean isNewNordicDevice() {
        return getCPUType() == 5;
    }

    /******************************************OAD相关***************************************************/
    //设备是否解析最新的升级协议
    public boolean isOadModel() {
        return readBoolean("is_oad_model", false);
    }

    /**
     * 设备写入的CPU类型
     */
    @Deprecated
    public ECpuType getCpuType() {
        // The stored platform text is mapped through ECpuType only when the OAD model flag is set;
        // otherwise UNKONW is returned whatever the string holds.
        String platform = readString("info_device_cpu","");
        ECpuType type = ECpuType.UNKONW;
        if (isOadModel()) {
            type = ECpuType.getECpuType(platform);
        }
        return type;
    }

    /**
     * 用于适配CPU平台
     */
    public ECPUPlatform getCPUPlatform() {
        String platform = readString("info_device_cpu_platform","");
        ECPUPlatform type = ECPUPlatform.UNKNOWN;
        // As in getCpuType, the stored platform string is ignored unless the OAD model flag is
        // set, and UNKNOWN is returned instead.
        if (isOadModel()) {
            type = ECPUPlatform.getEPlatform(platform);
        }
        return type;
    }

    /*******************************************代码健壮性********************************************************/
    //设备的繁忙状态
    public boolean isDetectingBp() {
        return readBoolean("is_detecting_bp", false);
    }

    public boolean isDetectingFtg() {
        return readBoolean("is_detecting_ftg", false);
    }

    public boolean isDetectingSpo2h() {
        return readBoolean("is_detecting_spo2h", false);
    }

    public boolean isDetectingHeart() {
        return readBoolean("is_detecting_rate", false);
    }

    public boolean isDetectingBreath() {
        return readBoolean("is_detecting_beath", false);
    }

    public int getOriginProtocolVersion() {
        // Read by isParseSportModel, where versions 4 and 5 enable sport-model parsing.
        return readInt("count_origin_protocol_version", 0);
    }

    /****************屏幕的类型**********************************************/
    //支持的屏幕类型
    public EScreenType getScreenType() {
        int valule = readInt("key_screen_type", 0);
        // The raw int, 0 when unset, is handed to the EScreenType companion lookup, which decides
        // how unknown values map.
        EScreenType type = EScreenType.Companion.getEScreenType(valule);
        return type;
    }

    public int getWatchuiCoustom() {
        return readInt("count_watchui_coustom", 0);
    }

    public int getWatchuiServer() {
        return readInt("count_watchui_server", 0);
    }

    /****************是否支持密码功能回填的操作***************************/
    public boolean isPasswordConfirmBack() {
        boolean value = readBoolean("is_pwd_confirm_back", false);
        return value;
    }

    public int getSportModelDay() {
        // 3 is returned when no value has been stored.
        return readInt("count_sport_model_day", 3);
    }

    /**************************** AI算法相关 start********************************/
    //AppSDK AI算法入口 0 不支持；1 海外AI_SDK；2 国内AI_SDK
    public boolean isSupportAiDial() {
        return readInt("ai_dial_type", 0) != 0;
    }

    public boolean isAIDialUseAbroadSDK() {
        return readInt("ai_dial_type", 0) == 1;
    }

    public boolean isAIDialUseChinaSDK() {
        return readInt("ai_dial_type", 0) == 2;
    }

    public boolean isSupportAiQa() {
        return readInt("ai_qa_type", 0) != 0;
    }

    public boolean isSupportAi() {
        // True if either AI entry point has a non-zero type, regardless of which SDK variant is
        // chosen.
        return isSupportAiQa() || isSupportAiDial();
    }

    public boolean isAIQAUseAbroadSDK() {
        return readInt("ai_qa_type", 0) == 1;
    }

    public boolean isAIQAUseChinaSDK() {
        return readInt("ai_qa_type", 0) == 2;
    }


    //是否支持4G
    public boolean isSupport4G() {
        return readBoolean("is_support_server_4g", false);
    }

    public boolean isSupportBarometer() {
        return readBoolean("is_support_barometer", false);
    }

    public boolean isSupportFallDetection() {
        return readBoolean("fall_detection", false);
    }

    public boolean isSupportTextImagePush() {
        return readBoolean("is_support_text_image_push", false);
    }

    /**
     * Uses the int tag tag_ptt_control, where only 1 counts; isSupportPTTControl below reads a
     * different, boolean key, so the two methods can disagree.
     */
    public boolean isSupportPttControl() {
        return readInt("tag_ptt_control", 0) == 1;
    }

    public boolean isSupportPTTControl() {
        return readBoolean("is_support_ptt_control", false);
    }

    /******************心电检测类型***************************/
    public int getECGType() {
        return readInt("ecg_type", 0);
    }

    /******************************************获取lib当中的信息***************************************************/
    public List<DeviceManualDataType> getSupportReadDeviceManual() {
        // The list is built in a fixed order (blood pressure, heart rate, blood oxygen, glucose,
        // stress, and so on), so callers that show it get a stable order. Each entry comes from a
        // private predicate that reads its own tag again on every call. An empty list means no
        // manual data can be read.
        List<DeviceManualDataType> result = new ArrayList<>();
        if (isBloodPressureFunction()) {
            result.add(DeviceManualDataType.BLOOD_PRESSURE);
        }
        if (isHeartRateFunction()) {
            result.add(DeviceManualDataType.HEART_RATE);
        }
        if (isSpo2hType9()) {
            result.add(DeviceManualDataType.BLOOD_OXYGEN);
        }
        if (isBloodGlucoseFunction()) {
            result.add(DeviceManualDataType.BLOOD_GLUCOSE);
        }
        if (isStressFunction()) {
            result.add(DeviceManualDataType.STRESS);
        }
        if (isBodyTemperatureFunction()) {
            result.add(DeviceManualDataType.BODY_TEMPERATURE);
        }
        if (isMetFunction()) {
            result.add(DeviceManualDataType.MET);
        }
        if (isHrvFunction()) {
            result.add(DeviceManualDataType.HRV);
        }
        if (isBloodComponentFunction()) {
            result.add(DeviceManualDataType.BLOOD_COMPOSITION);
        }
        if (isMiniCheckupFunction()) {
            result.add(DeviceManualDataType.MINI_CHECKUP);
        }
        if (isEmotionFunction()) {
            result.add(DeviceManualDataType.EMOTION);
        }
        if (isFatigueFunction()) {
            result.add(DeviceManualDataType.FATIGUE);
        }
        if (isSkinConductanceFunction()) {
            result.add(DeviceManualDataType.SKIN_CONDUCTANCE);
        }
        return result;
    }

    //是否支持读取设备手动数据
    public boolean isSupportReadDeviceManual() {
        // This builds the whole list just to test for emptiness, so each call repeats every tag
        // read done by getSupportReadDeviceManual.
        boolean isSupport = getSupportReadDeviceManual().size() > 0;
        return isSupport;
    }

    public boolean isSupportSpoh2NightMonitor() {
        return readBoolean("is_have_function_spo2h", false);
    }

    public boolean isSupportSpoh2LowRemain() {
        return readBoolean("is_have_function_spoh2_low_remain", false);
    }

    /******************************************温度单位******************************************/
    /**
     * 获取温度单位
     */
    public ETemperatureUnit getTemperatureUnit() {
        // 1 maps to Celsius and 2 to Fahrenheit; an unset key (0), a failed read (-2) and any
        // other value all give NONE.
        int temperatureUnit = readInt("temperature_unit", 0);
        if (temperatureUnit == 1) {
            return ETemperatureUnit.CELSIUS;
        } else if (temperatureUnit == 2) {
            return ETemperatureUnit.FAHRENHEIT;
        } else {
            return ETemperatureUnit.NONE;
        }
    }
}
