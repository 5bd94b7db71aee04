/*
 * Carries the parameters used to build a key's configuration section. ConfigSectionV3 and
 * ConfigSectionV5 read them through their KeyParams constructors, so those constructors decide
 * what several of the fields mean.
 */
package com.ralrelia.device.key;

import java.util.List;

public class KeyParams {
    private String deviceId;//设备id
    /**
     * This value, together with sectionCode and modelCode, becomes one of the three prefixes of
     * ConfigSectionV3, where each prefix must be 0 or 1.
     */
    private int areaCode;//小区号
    private int sectionCode;//段号
    private int modelCode;//楼号
    /**
     * This is in milliseconds, and the section constructors divide it down to whole minutes.
     */
    private long startTime;//开始时间，时间戳
    /**
     * The section constructors read this as minutes when mode is 0 and as seconds when mode is 1.
     */
    private int validTime;
    /**
     * This is passed as the validCount argument of the section constructors, which encode it with
     * width 2.
     */
    private int validMinutes;
    private int validCount;
    /**
     * Both section constructors receive this as modeCode.
     */
    private int spaceCode;
    private String pseudoCode;//伪序列号
    private List<Integer> indexes;//索引
    private int flag;
    /**
     * This is passed as start. The values 0 and 1 choose the validTime unit and how the closing
     * slot is encoded, and any other value behaves like 0.
     */
    private int mode;//key模式

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public int getSectionCode() {
        return sectionCode;
    }

    public void setSectionCode(int sectionCode) {
        this.sectionCode = sectionCode;
    }

    public int getModelCode() {
        return modelCode;
    }

    public void setModelCode(int modelCode) {
        this.modelCode = modelCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    public int getValidMinutes() {
        return validMinutes;
    }

    public void setValidMinutes(int validMinutes) {
        this.validMinutes = validMinutes;
    }

    public int getValidCount() {
        return validCount;
    }

    public void setValidCount(int validCount) {
        this.validCount = validCount;
    }

    public int getSpaceCode() {
        return spaceCode;
    }

    public void setSpaceCode(int spaceCode) {
        this.spaceCode = spaceCode;
    }

    public String getPseudoCode() {
        return pseudoCode;
    }

    public void setPseudoCode(String pseudoCode) {
        this.pseudoCode = pseudoCode;
    }

    public List<Integer> getIndexes() {
        return indexes;
    }

    public void setIndexes(List<Integer> indexes) {
        this.indexes = indexes;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
