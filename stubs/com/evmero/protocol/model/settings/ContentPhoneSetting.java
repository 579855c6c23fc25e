package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.ESocailMsg;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** An incoming call pushed to the device. */
public class ContentPhoneSetting extends ContentSetting {
    public ContentPhoneSetting(ESocailMsg type, String name, String phoneNumber) {
        setMsgType(type); setTitle(name); setPhoneNumber(phoneNumber);
    }
}
