/*
 * Carries the stored details of a paired band as eight strings with getters and setters and no
 * logic. Each field starts as an empty string, so a fresh item reads as no band. Its getters
 * return empty text rather than null until a setter stores something else.
 */
package com.lanratra.ibraceletplus.aigoband.bean;

/**
 * A paired band as stored in the device_info table; a blank item (no band) has empty strings, as its callers test.
 */
public class BleDeviceItem {

    /**
     * The empty defaults are what mark a blank item. A setter given null replaces a default with
     * null, so a caller that tests for empty text would then see null instead.
     */
    private String bleDeviceName = "";
    private String bleDeviceAddress = "";
    private String nickname = "";
    private String ver = "";
    private String cid = "";
    private String did = "";
    private String bindFlag = "";
    private String bindState = "";

    public String getBleDeviceName() {
        return bleDeviceName;
    }

    public void setBleDeviceName(String bleDeviceName) {
        this.bleDeviceName = bleDeviceName;
    }

    public String getBleDeviceAddress() {
        return bleDeviceAddress;
    }

    public void setBleDeviceAddress(String bleDeviceAddress) {
        this.bleDeviceAddress = bleDeviceAddress;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getBindFlag() {
        return bindFlag;
    }

    public void setBindFlag(String bindFlag) {
        this.bindFlag = bindFlag;
    }

    public String getBindState() {
        return bindState;
    }

    public void setBindState(String bindState) {
        this.bindState = bindState;
    }
}
