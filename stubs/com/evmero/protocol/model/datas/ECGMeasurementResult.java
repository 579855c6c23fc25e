package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class ECGMeasurementResult {
    private int duration;
    private boolean success;
    public ECGMeasurementResult() {}
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    @Override public String toString() { return "ECGMeasurementResult{" + "duration=" + duration + "," + "success=" + success + "," + "}"; }
}
