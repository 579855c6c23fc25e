package com.evmero.protocol;

import android.content.Context;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.*;
import com.evmero.protocol.model.G15QRCode;
import com.evmero.protocol.model.datas.GnssLocationData;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.enums.EJH58MeasurementState;
import com.evmero.protocol.model.enums.PPGSwitchStatus;
import com.evmero.protocol.model.enums.PPGTestMode;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/**
 * Base of the per-function protocol handlers: builds nothing itself, sends a subclass's frame
 * through the client, and receives the device's reply frames in {@link #handler}. Each command
 * method is a hook a handler overrides to build its frame; the base does nothing for it.
 */
public class BaseOperate {
    /** The application context, set by the SDK stand-in when it creates the handler. */
    protected Context context;

    public void setContext(Context context) { this.context = context; }

    /** Sends one frame to the device through the client. */
    public void send(byte[] data, BluetoothClient client, String mac, BleWriteResponse response) {
        if (client != null) {
            client.write(mac, data, response);
        } else if (response != null) {
            response.onResponse(-1);
        }
    }

    /** A reply frame from the device. */
    public void handler(byte[] data) {}

    /** A reply frame together with the listener that waits for it. */
    public void handler(byte[] data, IListener listener) { handler(data); }

    public void handleWithListener(byte[] data, IListener listener) { handler(data, listener); }

    public void startEmotionDetect(BluetoothClient client, String mac, BleWriteResponse response, IEmotionDetectListener listener) {}
    public void stopEmotionDetect(BluetoothClient client, String mac, BleWriteResponse response) {}
    public void startFatigue(BluetoothClient client, String mac, BleWriteResponse response, IFatigueDataListener listener) {}
    public void stopFatigue(BluetoothClient client, String mac, BleWriteResponse response) {}
    public void startFindPhone(BluetoothClient client, String mac, BleWriteResponse response) {}
    public void findDevice(BluetoothClient client, String mac, BleWriteResponse response, int type) {}
    public void sendQrCode(BluetoothClient client, String mac, BleWriteResponse response, G15QRCode qrCode) {}
    public void startActiveMeasurement(EJH58MeasurementState state, BluetoothClient client, String mac, BleWriteResponse response, IActiveMeasurementDataListener listener) {}
    public void readPPGRawData(TimeData startTime, PPGTestMode mode, BluetoothClient client, String mac, BleWriteResponse response, IPPGRawDataReadListener listener) {}
    public void setRealTimeTransfer(boolean isOpen, BluetoothClient client, String mac, BleWriteResponse response) {}
    public void switchPPG(PPGSwitchStatus status, BluetoothClient client, String mac, BleWriteResponse response) {}
    public void readPPGSwitchStatus(BluetoothClient client, String mac, BleWriteResponse response) {}
    public void sendSosLocation(GnssLocationData data, BluetoothClient client, String mac, BleWriteResponse response) {}
    public void sendGnssLocation(GnssLocationData data, BluetoothClient client, String mac, BleWriteResponse response) {}
    public void sendSafetyLocation(GnssLocationData data, BluetoothClient client, String mac, BleWriteResponse response) {}
    public void enableSafetyProtection(BluetoothClient client, String mac, BleWriteResponse response) {}
    public void disableSafetyProtection(BluetoothClient client, String mac, BleWriteResponse response) {}
}
