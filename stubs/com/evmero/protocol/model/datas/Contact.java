/*
 * Holds one contact's id, name, phone number and two SOS flags. The five-argument constructor
 * assigns them in that order, and the no-argument form leaves the strings null and the flags
 * false.
 */
package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class Contact {
    private int contactID;
    private String name;
    private String phoneNumber;
    private boolean settingSOS;
    private boolean sosType;
    public Contact() {}
    public Contact(int contactID, String name, String phoneNumber, boolean settingSOS, boolean sosType) {
        this.contactID = contactID;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.settingSOS = settingSOS;
        this.sosType = sosType;
    }
    public int getContactID() { return contactID; }
    public void setContactID(int contactID) { this.contactID = contactID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public boolean isSettingSOS() { return settingSOS; }
    public void setSettingSOS(boolean settingSOS) { this.settingSOS = settingSOS; }
    public boolean isSosType() { return sosType; }
    public void setSosType(boolean sosType) { this.sosType = sosType; }
    @Override public String toString() { return "Contact{" + "contactID=" + contactID + "," + "name=" + name + "," + "phoneNumber=" + phoneNumber + "," + "settingSOS=" + settingSOS + "," + "sosType=" + sosType + "," + "}"; }
}
