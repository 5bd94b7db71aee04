/*
 * Chooses a serial-number parser by the serial's length and returns the DeviceInfo it produces, or
 * null when no parser fits.
 */
package com.ralrelia.device.creator;

import com.talvelio.api.lling.utils.DeviceUtils;
import com.ralrelia.device.key.DeviceInfo;

/**
 * 设备序列号解析器选择器，通过设备的serialCode，选择一个serialCode parser，来解析出设备相关信息<br/>
 */
public class SeriParserSelector
{

    private static SeriParserSelector instance = new SeriParserSelector();

    private SeriParserSelector()
    {

    }

    /**
     * [简要描述]: 获取单例<br/>
     * 
     * @return <br/>
     */
    public static SeriParserSelector getInstance()
    {
        return instance;
    }

    /**
     * 功能简述: 通过设备的serialCode，选择一个serialCode parser，来解析出设备相关信息<br/>
     * 功能详细描述: 长度不支持时返回null<br/>
     * 
     * @throws SeriException
     */
    public DeviceInfo selectParser(String seriCode)
    {
        SeriParser seriParser = null;

        // A null seriCode throws NullPointerException here.
        switch (seriCode.length())
        {
            case 9:
                // A new parser on each call gives each caller its own DeviceInfo, since each
                // parser keeps one instance that parse overwrites.
                seriParser = new Length9Parser();
                break;
            case 11:
                seriParser = new Length11Parser();
                break;
            case 13:
                // 13-character serials split by version: 5 goes to Length13V5Parser, and any other
                // version to Length13Parser.
                if (DeviceUtils.getVersion(seriCode) == 5)
                {
                    seriParser = new Length13V5Parser();
                }
                else
                {
                    seriParser = new Length13Parser();
                }
                break;
            default:
                break;
        }

        if (null != seriParser)
        {
            // Errors from parse, including SeriException, reach the caller unchanged.
            return seriParser.parse(seriCode);
        }
        return null;
    }
}
