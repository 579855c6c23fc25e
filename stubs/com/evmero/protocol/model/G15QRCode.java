package com.evmero.protocol.model;

import java.nio.charset.StandardCharsets;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** A QR code card for the G15 screen: type, content, name, group and number, each sent as UTF-8. */
public class G15QRCode {
    private int qrType;
    private byte[] qrContentBytes = new byte[0];
    private byte[] qrNameBytes = new byte[0];
    private byte[] qrGroupBytes = new byte[0];
    private byte[] qrNumberBytes = new byte[0];
    public G15QRCode() {}
    public G15QRCode(int type, String content, String name, String group, String number) {
        qrType = type;
        qrContentBytes = utf8(content); qrNameBytes = utf8(name); qrGroupBytes = utf8(group); qrNumberBytes = utf8(number);
    }
    private static byte[] utf8(String s) { return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8); }
    public int getQrType() { return qrType; }
    public byte[] getQrContentBytes() { return qrContentBytes; }
    public byte[] getQrNameBytes() { return qrNameBytes; }
    public byte[] getQrGroupBytes() { return qrGroupBytes; }
    public byte[] getQrNumberBytes() { return qrNumberBytes; }
    public int getQrContentByteLength() { return qrContentBytes.length; }
    public int getQrNameByteLength() { return qrNameBytes.length; }
    public int getQrGroupByteLength() { return qrGroupBytes.length; }
    public int getQrNumberByteLength() { return qrNumberBytes.length; }
    /** Header (3) plus four tag-length blocks (2 each) plus the four payloads. */
    public int getQRCodeCmdByteLength() {
        return 11 + getQrContentByteLength() + getQrNameByteLength() + getQrGroupByteLength() + getQrNumberByteLength();
    }
}
