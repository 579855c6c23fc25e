package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class GnssLocationData {
    private EGNSSState state;
    private int rssi;
    private double longitude;
    private double latitude;
    private int altitude;
    public GnssLocationData() {}
    public GnssLocationData(EGNSSState state, int rssi, double longitude, double latitude, int altitude) {
        this.state = state;
        this.rssi = rssi;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
    }
    public EGNSSState getState() { return state; }
    public void setState(EGNSSState state) { this.state = state; }
    public int getRssi() { return rssi; }
    public void setRssi(int rssi) { this.rssi = rssi; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public int getAltitude() { return altitude; }
    public void setAltitude(int altitude) { this.altitude = altitude; }
    @Override public String toString() { return "GnssLocationData{" + "state=" + state + "," + "rssi=" + rssi + "," + "longitude=" + longitude + "," + "latitude=" + latitude + "," + "altitude=" + altitude + "," + "}"; }
}
