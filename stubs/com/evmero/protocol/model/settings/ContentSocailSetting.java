package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.ESocailMsg;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** A message notification pushed to the device. */
public class ContentSocailSetting extends ContentSetting {
    public ContentSocailSetting(ESocailMsg type, String title, String content) {
        setMsgType(type); setTitle(title); setContent(content);
    }
}
