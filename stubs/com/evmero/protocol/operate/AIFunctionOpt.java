package com.evmero.protocol.operate;

import com.evmero.protocol.model.datas.AIDeviceConfigBean;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** The AI-function channel: holds the AI configuration the device reported and its result codes. */
public class AIFunctionOpt {
    /** Codes the app sends to the device. */
    public enum AIAppErrorCode { SUCCESS, AI_DRAWING_FAILED_0x07, FAILED }
    /** Codes the device sends to the app. */
    public enum AIDeviceErrorCode { SUCCESS, FAILED }

    public static final Holder holder = new Holder();

    public static final class Holder {
        private final AIFunctionOpt instance = new AIFunctionOpt();
        public AIFunctionOpt getInstance() { return instance; }
    }

    private AIDeviceConfigBean deviceConfig;
    public AIDeviceConfigBean getDeviceConfig() { return deviceConfig; }
    public void setDeviceConfig(AIDeviceConfigBean config) { deviceConfig = config; }
}
