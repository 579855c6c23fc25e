package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class HrvAnalysisReport {
    private String title;
    private String content;
    private int starCount;
    public HrvAnalysisReport() {}
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getStarCount() { return starCount; }
    public void setStarCount(int starCount) { this.starCount = starCount; }
    @Override public String toString() { return "HrvAnalysisReport{" + "title=" + title + "," + "content=" + content + "," + "starCount=" + starCount + "," + "}"; }
}
