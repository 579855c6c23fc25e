package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class DeviceFunctionPackage4 {
    private EFunctionStatus bodyComponent = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodComponent = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus miniCheckup = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodComponentSingleCalibration = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus worldClock = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus autoMeasure = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus daSport = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus temperatureAlarm = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus wallet = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus postcard = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus gameSetting = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus aiQA = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus aiDial = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus distanceCalorieGoal = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus videoDial = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus photoAlbum = EFunctionStatus.UNSUPPORT;
    public DeviceFunctionPackage4() {}
    public EFunctionStatus getBodyComponent() { return bodyComponent; }
    public void setBodyComponent(EFunctionStatus bodyComponent) { this.bodyComponent = bodyComponent; }
    public EFunctionStatus getBloodComponent() { return bloodComponent; }
    public void setBloodComponent(EFunctionStatus bloodComponent) { this.bloodComponent = bloodComponent; }
    public EFunctionStatus getMiniCheckup() { return miniCheckup; }
    public void setMiniCheckup(EFunctionStatus miniCheckup) { this.miniCheckup = miniCheckup; }
    public EFunctionStatus getBloodComponentSingleCalibration() { return bloodComponentSingleCalibration; }
    public void setBloodComponentSingleCalibration(EFunctionStatus bloodComponentSingleCalibration) { this.bloodComponentSingleCalibration = bloodComponentSingleCalibration; }
    public EFunctionStatus getWorldClock() { return worldClock; }
    public void setWorldClock(EFunctionStatus worldClock) { this.worldClock = worldClock; }
    public EFunctionStatus getAutoMeasure() { return autoMeasure; }
    public void setAutoMeasure(EFunctionStatus autoMeasure) { this.autoMeasure = autoMeasure; }
    public EFunctionStatus getDaSport() { return daSport; }
    public void setDaSport(EFunctionStatus daSport) { this.daSport = daSport; }
    public EFunctionStatus getTemperatureAlarm() { return temperatureAlarm; }
    public void setTemperatureAlarm(EFunctionStatus temperatureAlarm) { this.temperatureAlarm = temperatureAlarm; }
    public EFunctionStatus getWallet() { return wallet; }
    public void setWallet(EFunctionStatus wallet) { this.wallet = wallet; }
    public EFunctionStatus getPostcard() { return postcard; }
    public void setPostcard(EFunctionStatus postcard) { this.postcard = postcard; }
    public EFunctionStatus getGameSetting() { return gameSetting; }
    public void setGameSetting(EFunctionStatus gameSetting) { this.gameSetting = gameSetting; }
    public EFunctionStatus getAiQA() { return aiQA; }
    public void setAiQA(EFunctionStatus aiQA) { this.aiQA = aiQA; }
    public EFunctionStatus getAiDial() { return aiDial; }
    public void setAiDial(EFunctionStatus aiDial) { this.aiDial = aiDial; }
    public EFunctionStatus getDistanceCalorieGoal() { return distanceCalorieGoal; }
    public void setDistanceCalorieGoal(EFunctionStatus distanceCalorieGoal) { this.distanceCalorieGoal = distanceCalorieGoal; }
    public EFunctionStatus getVideoDial() { return videoDial; }
    public void setVideoDial(EFunctionStatus videoDial) { this.videoDial = videoDial; }
    public EFunctionStatus getPhotoAlbum() { return photoAlbum; }
    public void setPhotoAlbum(EFunctionStatus photoAlbum) { this.photoAlbum = photoAlbum; }
    @Override public String toString() { return "DeviceFunctionPackage4{" + "bodyComponent=" + bodyComponent + "," + "bloodComponent=" + bloodComponent + "," + "miniCheckup=" + miniCheckup + "," + "bloodComponentSingleCalibration=" + bloodComponentSingleCalibration + "," + "worldClock=" + worldClock + "," + "autoMeasure=" + autoMeasure + "," + "daSport=" + daSport + "," + "temperatureAlarm=" + temperatureAlarm + "," + "wallet=" + wallet + "," + "postcard=" + postcard + "," + "gameSetting=" + gameSetting + "," + "aiQA=" + aiQA + "," + "aiDial=" + aiDial + "," + "distanceCalorieGoal=" + distanceCalorieGoal + "," + "videoDial=" + videoDial + "," + "photoAlbum=" + photoAlbum + "," + "}"; }
}
