package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class AIDeviceConfigBean {
    private int width;
    private int height;
    private int type;
    public AIDeviceConfigBean() {}
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    @Override public String toString() { return "AIDeviceConfigBean{" + "width=" + width + "," + "height=" + height + "," + "type=" + type + "," + "}"; }
    /** A configuration is usable once the device has given the dial's size. */
    public boolean isValid() { return width > 0 && height > 0; }
}
