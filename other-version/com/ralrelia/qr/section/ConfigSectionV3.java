/*
 * Encodes one configuration section as a single string stored in content, and sets length to the
 * size of that string. The constructor formats each parameter with DigitCodec.toDigits at a given
 * width and appends them in a set order, so the order of the append calls is the layout. start
 * chooses both the unit of validTime and how the closing slot is filled. The second constructor
 * maps a KeyParams onto the first.
 */
package com.ralrelia.qr.section;

import android.util.Log;

import com.talvelio.api.lling.utils.Logger;
import com.talvelio.api.lling.utils.log.TimeSource;
import com.ralrelia.device.key.KeyParams;
import com.ralrelia.qr.util.DigitCodec;

/**
 * V3 配置信息段
 */
public class ConfigSectionV3 extends Section {
    private String serialNumber;
    private String typeCode;
    private String modeCode;

    private int prefixA;
    private int prefixB;
    private int prefixC;

    private String beginTime;

    private String timeStamp;

    private String defaultColor = "FFFFFF";

    @SuppressWarnings("unused")
    private int reserved = 0;
    private int formatVersion = 1;
    private String validTime;
    private String validCount;

    private String defaultSpace = "FFFF";

    public ConfigSectionV3(int prefixA, int prefixB, int prefixC,
                           String serialNumber, long startTime, int validTime,
                           int validCount, int typeCode, int modeCode, int start) {

        this.prefixA = prefixA;
        this.prefixB = prefixB;
        this.prefixC = prefixC;
        this.serialNumber = serialNumber;
        // startTime is in milliseconds and is cut to whole minutes before encoding: 1,230,000 ms
        // gives 20 minutes, and the remaining 30 s is dropped.
        this.beginTime = DigitCodec.toDigits((startTime / (60 * 1000)), 7);
        Logger.d("LHYYYYYYYYYY",
                "-------beginTime:" + beginTime + " size:" + this.beginTime
                        .length()
                        + " timestamp:"
                        + startTime
                        + " ");
        // With start 1, validTime is taken as seconds and divided down to minutes, so 150 gives 2.
        // Start 0 and any other value use it unchanged.
        switch (start) {
            case 0:
                this.validTime = DigitCodec.toDigits(validTime, 3);
                Logger.d("LHYYYYYYYYYY",
                        "-------validTime:" + this.validTime + " size:" + this.validTime
                                .length());
                break;
            case 1:
                this.validTime = DigitCodec.toDigits((validTime / 60), 3);
                Logger.d("LHYYYYYYYYYY",
                        "-------validTime:" + this.validTime + " size:" + this.validTime
                                .length());
                break;
            default:
                this.validTime = DigitCodec.toDigits(validTime, 3);
                Logger.d("LHYYYYYYYYYY",
                        "-------validTime:" + this.validTime + " size:" + this.validTime
                                .length());
                break;
        }
        this.validCount = DigitCodec.toDigits(validCount, 2);
        Logger
                .d("LHYYYYYYYYYY",
                        "-------validCount:" + this.validCount + " size:" + this.validCount
                                .length());
        Log.i(ConfigSectionV3.class.getSimpleName(), "V3时间初始化:" + TimeSource.isSynced() + " 时间:" + ((TimeSource.isSynced() ? TimeSource.getDate().getTime() : System.currentTimeMillis())));
        // This uses TimeSource's date when TimeSource reports synced and the device clock
        // otherwise, so it is the time of construction, not startTime.
        this.timeStamp = DigitCodec.toDigits(TimeSource.isSynced() ? TimeSource.getDate().getTime() : System.currentTimeMillis(), 11);
        this.typeCode = DigitCodec.toDigits(typeCode, 1);
        this.modeCode = DigitCodec.toDigits(modeCode, 1);
        // Each prefix must be 0 or 1 because the string "0"+A+B+C is parsed in base 2. For
        // example, A=1, B=0, C=1 gives "0101", which is 5, while a prefix of 2 makes
        // Integer.valueOf throw NumberFormatException.
        StringBuilder result = new StringBuilder();
        // 三个标志位拼成一个二进制数
        result.append(DigitCodec.toDigits(
                Integer.valueOf("0" + this.prefixA + this.prefixB
                        + this.prefixC, 2), 1));
        // Only the last 12 characters of serialNumber are used, and a serial shorter than 12
        // characters throws StringIndexOutOfBoundsException.
        result.append((this.serialNumber).substring(this.serialNumber.length() - 12));
        result.append(this.beginTime);
        result.append(this.validTime);
        result.append(this.validCount);
        result.append(this.typeCode);
        result.append(this.modeCode);
        result.append(timeStamp);
        // Start 1 fills the closing slot with two width-2 fields from
        // DigitCodec.toStart(startTime) and DigitCodec.toEnd(validTime). That call gets the raw
        // validTime argument, not the minute value encoded above. Any other start value appends
        // defaultSpace.
        switch (start) {
            case 0:
                result.append(this.defaultSpace);
                Logger.d("LHYYYYYYYYYY",
                        "-------headspace:" + this.defaultSpace + " size:" + this.defaultSpace
                                .length());
                break;
            case 1:
                int beginSpace = DigitCodec.toStart(startTime);
                int endSpace = DigitCodec.toEnd(validTime);
                String beginResult = DigitCodec.toDigits(beginSpace, 2);
                String endResult = DigitCodec.toDigits(endSpace, 2);
                result.append(beginResult);
                Logger.d("LHYYYYYYYYYY",
                        "-------beginSpace:" + beginResult + " size:" + beginResult.length());
                result.append(endResult);
                Logger.d("LHYYYYYYYYYY",
                        "-------endSpace:" + endResult + " size:" + endResult.length());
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
     * The arguments map as follows: the area, section and model codes fill the three prefixes, so
     * each must be 0 or 1. validMinutes goes to validCount, typeCode is fixed at 0, spaceCode goes
     * to modeCode, and mode becomes start.
     */
    public ConfigSectionV3(KeyParams keyParams, String serialNumber) {
        this(keyParams.getAreaCode(),
                keyParams.getSectionCode(),
                keyParams.getModelCode(),
                serialNumber,
                keyParams.getStartTime(),
                keyParams.getValidTime(),
                keyParams.getValidMinutes(),
                0,
                keyParams.getSpaceCode(),
                keyParams.getMode());
    }

}
