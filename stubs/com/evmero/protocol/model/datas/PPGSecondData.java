package com.evmero.protocol.model.datas;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** One second of PPG: the green-light samples and the acceleration bytes that follow them. */
public class PPGSecondData {
    private final int length;
    private final byte[] greenData;
    private final byte[] accData;
    public PPGSecondData(int length, byte[] greenData, byte[] accData) { this.length = length; this.greenData = greenData; this.accData = accData; }
    public int getLength() { return length; }
    public byte[] getGreenData() { return greenData; }
    public byte[] getAccData() { return accData; }
    @Override public String toString() { return "PPGSecondData{length=" + length + "}"; }
}
