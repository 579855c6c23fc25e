package com.evmero.protocol.model.datas;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** One record of the device's manual-measurement store. */
public interface IHeartRate extends IDeviceManualData {
    int getHeartRateValue();
}
