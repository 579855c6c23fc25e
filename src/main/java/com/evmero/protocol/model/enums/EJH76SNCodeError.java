/*
 * Pairs each SN code validation outcome with a numeric code and a text description, and offers no
 * lookup from a code back to a constant.
 */
package com.evmero.protocol.model.enums;

/**
 * description: sn码错误码定义
 **/
public enum EJH76SNCodeError {
    SUCCESS(0, "成功"),
    /**
     * Only SUCCESS uses 0, and the failures are numbered from 1000 upward.
     */
    DEVICE_FAILED(1000, "设备返回失败"),
    INVALID_FORMAT(1001, "格式错误：SN码只能为数字"),
    INVALID_LENGTH(1002, "长度错误：SN码固定10位"),
    ALL_ZERO(1003, "SN码不能全为0");

    private final int code;
    private final String des;

    EJH76SNCodeError(int code, String des) {
        this.code = code;
        this.des = des;
    }

    public int getCode() {
        return code;
    }

    public String getDes() {
        return des;
    }

}
