/*
 * Holds a serial-number string, empty until set, and a boolean isSet flag that defaults to false.
 * The two fields are set independently.
 */
package com.evmero.protocol.model.datas;

public class JH76SNCodeData {
     private boolean isSet;

    public boolean isSet() {
        return isSet;
    }

    public void setSet(boolean set) {
        isSet = set;
    }

    /*
    *sn码
     */
    private String snCode="";


    public String getSnCode() {
        return snCode;
    }

    /**
     * A null argument is stored as it is, and toString then prints null inside the quotes.
     */
    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    @Override
    public String toString() {
        return "JH76SNCodeData{" +
                "isSet=" + isSet +
                ", snCode='" + snCode + '\'' +
                '}';
    }
}
