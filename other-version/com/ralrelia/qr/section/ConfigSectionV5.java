/*
 * Encodes a configuration section as one string in content, and sets length to its size. The
 * string holds, in order, the area code, section code, validCount, start minute, duration in
 * minutes, a millisecond timestamp and a closing slot. Each value passes through
 * DigitCodec.toDigits with a width argument, and the order of the append calls below is the
 * layout. start selects whether validTime counts minutes or seconds and how the closing slot is
 * filled. The second constructor maps a KeyParams onto the first.
 */
package com.ralrelia.qr.section;

import android.util.Log;

import com.talvelio.api.lling.utils.Logger;
import com.talvelio.api.lling.utils.log.TimeSource;
import com.ralrelia.device.key.KeyParams;
import com.ralrelia.qr.util.DigitCodec;

/**
 * V5 配置信息段
 */

public class ConfigSectionV5 extends Section {
    private String defaultColor = "FFFFFF";

    @SuppressWarnings("unused")
    private int reserved = 0;

    @SuppressWarnings("unused")
    private int formatVersion = 1;
    private String areaHex;
    private String sectionHex;
    private String beginTime;
    private String timeStamp;

    private String validCount;

    private String typeCode;
    private String modeCode;

    private String timeStamp2;
    private int modelCode;
    private String endTime;

    private String defaultSpace = "0000";

    public ConfigSectionV5(int areaCode, int sectionCode, int modelCode,
                           long startTime, int validTime, int validCount, int typeCode,
                           int modeCode, int start) {
        this.areaHex = DigitCodec.toDigits(areaCode, 2);
        this.sectionHex = DigitCodec.toDigits(sectionCode, 2);
        this.modelCode = modelCode;
        // The duration is first held in milliseconds. Start 1 reads validTime as seconds, while
        // start 0 and all other values read it as minutes. So validTime 30 gives 1,800,000 ms with
        // start 0 and 30,000 ms with start 1.
        long endTime = validTime * 60 * 1000L/*分钟*/;
        switch (start) {
            case 0:
                endTime = (validTime * 60 * 1000L);
                break;
            case 1:
                endTime = (validTime * 1000L);
                break;
            default:
                endTime = (validTime * 60 * 1000L);
                break;
        }
        long timeStamp = System.currentTimeMillis();
        this.beginTime = DigitCodec.toDigits(startTime / (60 * 1000), 7);//起始时间戳,分钟为单位
        Logger.d("LHYYYYYYYYYY", "---V5----beginTime:" + beginTime + " size:" + this.beginTime
                .length());
        // Dividing back to minutes truncates, so with start 1 a validTime of 90 s becomes 1
        // minute, and any value under 60 s becomes 0.
        this.endTime = DigitCodec.toDigits(endTime / (60 * 1000), 7);//有效时长，分钟为单位
        Logger
                .d("LHYYYYYYYYYY",
                        "---V5----endTime:" + this.endTime + " size:" + this.endTime.length());
        // This timestamp is the device clock read at construction. The value based on TimeSource
        // goes into timeStamp2 instead.
        this.timeStamp = DigitCodec.toDigits(timeStamp, 11);//时间戳，毫秒为单位
        Logger.d("LHYYYYYYYYYY", "---V5----timeStamp:" + this.timeStamp + " size:" + this.timeStamp
                .length());
        this.validCount = DigitCodec.toDigits(validCount, 2);
        Logger.d("LHYYYYYYYYYY",
                "---V5----validCount:" + this.validCount + " size:" + this.validCount
                        .length());
        Log.i(ConfigSectionV5.class.getSimpleName(), "V5时间初始化:" + TimeSource.isSynced() + " 时间:" + ((TimeSource.isSynced() ? TimeSource.getDate().getTime() : System.currentTimeMillis())));
        this.timeStamp2 = DigitCodec.toDigits(TimeSource.isSynced() ? TimeSource.getDate().getTime() : System.currentTimeMillis(), 11);
        this.typeCode = DigitCodec.toDigits(typeCode, 1);
        this.modeCode = DigitCodec.toDigits(modeCode, 1);
        StringBuilder result = new StringBuilder();
        // The widths requested here are 2, 2, 2, 7, 7 and 11, followed by the 4-character closing
        // slot, which gives 35 characters when each field fills its width.
        result.append(areaHex + sectionHex);
        result.append(this.validCount);
        result.append(this.beginTime);
        result.append(this.endTime);
        result.append(this.timeStamp);
        switch (start) {
            case 0:
                result.append(defaultSpace);
                Logger
                        .d("LHYYYYYYYYYY",
                                "---V5----headspace:" + defaultSpace + " size:" + defaultSpace
                                        .length());
                break;
            // The closing slot holds two width-2 fields from DigitCodec.toStart(startTime) and
            // DigitCodec.toEnd(validTime), using the raw validTime. Start 0 and any other value
            // append defaultSpace.
            case 1:
                int beginSpace = DigitCodec.toStart(startTime);
                int endSpace = DigitCodec.toEnd(validTime);
                String beginResult = DigitCodec.toDigits(beginSpace, 2);
                String endResult = DigitCodec.toDigits(endSpace, 2);
                result.append(beginResult);
                Logger.d("LHYYYYYYYYYY",
                        "---V5----beginSpace:" + beginResult + " size:" + beginResult.length());
                result.append(endResult);
                Logger
                        .d("LHYYYYYYYYYY",
                                "---V5----endSpace:" + endResult + " size:" + endResult.length());
                break;
            default:
                result.append(this.defaultSpace);
                break;
        }
        this.content = result.toString();

        Logger.d("ConfigSection.content=" + this.content);
        Logger.d("ConfigSection.len=" + this.length);
        this.length = this.content.length();
    }

    /**
     * The arguments map as follows: validMinutes becomes validCount, typeCode is fixed at 0,
     * spaceCode becomes modeCode, and mode becomes start.
     */
    public ConfigSectionV5(KeyParams keyParams) {
        this(keyParams.getAreaCode(),
                keyParams.getSectionCode(),
                keyParams.getModelCode(),
                keyParams.getStartTime(),
                keyParams.getValidTime(),
                keyParams.getValidMinutes(),
                0,
                keyParams.getSpaceCode(),
                keyParams.getMode());
    }

}
