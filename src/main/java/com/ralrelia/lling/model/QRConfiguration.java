/*
 * Carries the settings for a QR code request as plain fields with getters and setters, and checks
 * none of them. The numeric fields start at 0, with operatorType set to 0 explicitly. The strings
 * and both lists stay null until they are set, so readers must handle null for fields that were
 * never filled.
 */
package com.ralrelia.lling.model;

import java.util.List;

/**
 * 申请二维码的参数
 */
public class QRConfiguration {
    private String identifyStr;

    private int deviceType;

    /**
     * The setter keeps the caller's list object itself. Later changes the caller makes to that
     * list show up through getSns, and the same holds for storeyAuths.
     */
    private List<String> sns;

    private int baseStorey;

    private int userType;

    /**
     * This is the only long numeric field; the other counts and levels are int.
     */
    private long beginTime;

    private int validTime;

    private int validCount;

    private int authStorey;

    private int authLevel;

    private String encryptStr;

    private List<Integer> storeyAuths;

    private int operatorType = 0;

    public String getIdentifyStr() {
        return identifyStr;
    }

    public void setIdentifyStr(String identifyStr) {
        this.identifyStr = identifyStr;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(int operatorType) {
        this.operatorType = operatorType;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    public int getValidCount() {
        return validCount;
    }

    public void setValidCount(int validCount) {
        this.validCount = validCount;
    }

    public int getAuthStorey() {
        return authStorey;
    }

    public void setAuthStorey(int authStorey) {
        this.authStorey = authStorey;
    }

    public int getAuthLevel() {
        return authLevel;
    }

    public void setAuthLevel(int authLevel) {
        this.authLevel = authLevel;
    }

    public List<String> getSns() {
        return sns;
    }

    public void setSns(List<String> sns) {
        this.sns = sns;
    }

    public String getEncryptStr() {
        return encryptStr;
    }

    public void setEncryptStr(String encryptStr) {
        this.encryptStr = encryptStr;
    }

    public List<Integer> getStoreyAuths() {
        return storeyAuths;
    }

    public void setStoreyAuths(List<Integer> storeyAuths) {
        this.storeyAuths = storeyAuths;
    }

    public int getBaseStorey() {
        return baseStorey;
    }

    public void setBaseStorey(int baseStorey) {
        this.baseStorey = baseStorey;
    }
}
