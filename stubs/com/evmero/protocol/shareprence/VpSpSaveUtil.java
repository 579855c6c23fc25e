package com.evmero.protocol.shareprence;

import android.content.Context;
import android.content.SharedPreferences;
import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.enums.EFunctionStatus;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** Writes what the device reported at connect time under the keys that {@link VpSpGetUtil} reads. */
public class VpSpSaveUtil {
    private static volatile VpSpSaveUtil instance;
    private final Context context;
    private VpSpSaveUtil(Context c) { context = c.getApplicationContext(); }
    public static VpSpSaveUtil getVpSpVariInstance(Context context) {
        if (instance == null) {
            synchronized (VpSpSaveUtil.class) {
                if (instance == null) instance = new VpSpSaveUtil(context);
            }
        }
        return instance;
    }
    private static boolean on(EFunctionStatus s) {
        return s != null && s != EFunctionStatus.UNSUPPORT && s != EFunctionStatus.UNKONW;
    }
    public void saveSPOH2LowRemain(boolean support) {
        SpUtil.sp(context).edit().putBoolean("is_have_function_spoh2_low_remain", support).apply();
    }
    /** Clears everything saved about the last device (a new device is about to report). */
    public void clear() { SpUtil.sp(context).edit().clear().commit(); }
    public void savePwdData(PwdData pwd, String deviceName) {
        SpUtil.sp(context).edit()
            .putString("info_device_name", deviceName)
            .putString("info_device_number", pwd.getDeviceNumber())
            .putString("info_device_version", pwd.getDeviceVersion())
            .putString("info_device_version_test", pwd.getDeviceTestVersion())
            .putBoolean("is_pwd_confirm_back", true)
            .commit();
    }
    public void saveDeviceFunctionA7(FunctionDeviceSupportData d) {
        SharedPreferences.Editor e = SpUtil.sp(context).edit();
        e.putBoolean("is_have_function_bp", on(d.getBp())).putInt("function_bp_tag", d.getBpTag());
        e.putBoolean("is_have_function_rate", on(d.getHeartDetect())).putInt("function_rate_tag", d.getRateTag());
        e.putBoolean("is_have_function_spo2h", on(d.getSpo2H())).putInt("function_spo2h_type", d.getSpo2hType());
        e.putBoolean("is_have_function_spo2h_breather_break", on(d.getSpo2HBreathBreak()));
        e.putBoolean("is_have_function_drink", on(d.getDrink())).putBoolean("is_have_function_longseat", on(d.getLongseat()));
        e.putBoolean("is_have_function_heartwaring", on(d.getHeartWaring())).putBoolean("is_have_function_camera", on(d.getCamera()));
        e.putBoolean("is_have_function_ftg", on(d.getFatigue())).putInt("tag_fatigue", d.getFatigueTag());
        e.putBoolean("is_have_function_women_setting", on(d.getWomen())).putInt("women_type", d.getWomenTag());
        e.putBoolean("is_have_function_multi_alarm", on(d.getAlarm2())).putBoolean("is_have_function_text_alarm", on(d.getTextAlarm()));
        e.putBoolean("is_have_function_screenlight", on(d.getScreenLight())).putBoolean("is_have_function_screen_time", on(d.getScreenLightTime()));
        e.putBoolean("is_have_function_nightturn_setting", on(d.getNightTurnSetting())).putBoolean("is_have_function_angio_adjuster", on(d.getAngioAdjuster()));
        e.putBoolean("is_have_function_calc_step_new", on(d.getNewCalcSport())).putBoolean("is_have_function_wechat_sport", on(d.getWeChatSport()));
        e.putBoolean("is_have_function_health_remind", on(d.getHealthRemind()));
        e.putBoolean("is_have_function_hrv", on(d.getHrvFunction())).putInt("hrv_type", d.getHrvType());
        e.putBoolean("is_have_function_all_day_hrv", on(d.getAllDayHrvFunc()));
        e.putBoolean("is_have_function_breath", on(d.getBeathFunction())).putBoolean("is_have_function_precise_sleep", on(d.getPrecisionSleep()));
        e.putBoolean("is_have_function_ecg", on(d.getEcg())).putInt("ecg_type", d.getEcgType());
        e.putBoolean("is_have_function_sport_model", on(d.getSportModel())).putBoolean("is_have_function_multsportmodel", on(d.getMultSportModel()));
        e.putInt("count_sport_model_day", d.getSportmodelday()).putInt("count_origin_protocol_version", d.getOriginProtcolVersion());
        e.putBoolean("is_have_function_hid", on(d.getHidFuction())).putBoolean("is_have_function_low_power", on(d.getLowPower()));
        e.putBoolean("is_have_function_weather", on(d.getWeatherFunction())).putInt("count_weather_style_type", d.getWeatherStyle());
        e.putBoolean("is_have_function_countdown", on(d.getCountDown()));
        e.putBoolean("is_have_function_find_device_by_phone", on(d.getFindDeviceByPhone())).putBoolean("is_have_function_agsp", on(d.getAgps()));
        e.putBoolean("is_have_tempture_detect_by_app", on(d.getTemperatureFunction())).putInt("count_tempture_style_type", d.getTemptureType());
        e.putBoolean("fuction_blood_glucose", on(d.getBloodGlucose())).putInt("blood_glocose_tag", d.getBloodGlucoseTag());
        e.putBoolean("is_have_function_blood_glucose", on(d.getBloodGlucose()));
        e.putBoolean("is_have_function_blood_glucose_adjusting", on(d.getBloodGlucoseAdjusting()));
        e.putBoolean("is_have_function_blood_glucose_multiple_adjusting", on(d.getBloodGlucoseMultipleAdjusting()));
        e.putBoolean("is_have_function_blood_glucose_risk_assessment", on(d.getBloodGlucoseRiskAssessment()));
        e.putBoolean("fuction_stress", on(d.getStress())).putInt("stress_type", d.getStressType());
        e.putBoolean("fuction_met", on(d.getMet())).putInt("met_type", d.getMetType());
        e.putBoolean("is_have_contact_function", on(d.getContactFunction())).putInt("contact_type", d.getContactType());
        e.putBoolean("is_have_world_clock", on(d.getWorldClock())).putBoolean("is_support_auto_measure", on(d.getAutoMeasure()));
        e.putBoolean("is_support_da_sport", on(d.getDaSport()));
        e.putBoolean("is_have_body_component", on(d.getBodyComponent()));
        e.putBoolean("is_have_blood_component", on(d.getBloodComponent())).putInt("function_blood_component_tag", d.getBloodComponentTag());
        e.putBoolean("is_have_blood_component_single_calibration", on(d.getBloodComponentSingleCalibration()));
        e.putBoolean("is_support_mini_checkup", on(d.getMiniCheckup())).putInt("mini_checkup_type", d.getMiniCheckupTag());
        e.putBoolean("is_support_health_assessment", on(d.getHealthAssessment()));
        e.putBoolean("is_support_gsr", on(d.getGSR())).putInt("gsr_tag", on(d.getGSR()) ? 1 : 0);
        e.putBoolean("is_support_text_image_push", on(d.getTextImagePush())).putBoolean("is_support_safety_protection", on(d.getSafetyProtection()));
        e.putBoolean("is_support_barometer", on(d.getBarometer())).putInt("tag_ptt_control", d.getPttControlTag());
        e.putBoolean("is_support_ptt_control", on(d.getPttControl())).putBoolean("is_support_sport_status", on(d.getSportStatus()));
        e.putBoolean("is_support_remind_event", on(d.getRemindEvent())).putInt("tag_emotion", d.getEmotionTag());
        e.putBoolean("is_support_health_light", on(d.getHealthLight())).putBoolean("is_support_server_4g", on(d.getServer4g()));
        e.putInt("cpu_type", d.getCpuType()).putInt("count_bigdata_tran_type", d.getBigDataTranType());
        e.putInt("count_watchui_coustom", d.getWatchUiCoustomCount()).putInt("count_watchui_server", d.getWatchUiServerCount());
        e.putInt("count_message_post_number", d.getAllMsgLength()).putInt("count_music_style_type", d.getMusicStyle());
        e.putInt("function_skin_type", d.getSkinType()).putInt("ai_dial_type", d.getAiDialTag()).putInt("ai_qa_type", d.getAiQaTag());
        e.commit();
    }
}
