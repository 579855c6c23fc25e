package com.evmero.protocol.model;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class OadFileBean {
    private String version;
    private String des;
    private String url;
    public OadFileBean() {}
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getDes() { return des; }
    public void setDes(String des) { this.des = des; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    @Override public String toString() { return "OadFileBean{" + "version=" + version + "," + "des=" + des + "," + "url=" + url + "," + "}"; }
}
