/*
 * Eager singleton that chooses a serial-code parser by the code's length: 9, 11 and 13 characters
 * select V1, V2 and V3. Any other length yields null, and a null code fails with
 * NullPointerException at length().
 */
package com.ralrelia.lling.factory;

import com.ralrelia.lling.model.SeriCodeModel;

/**
 * 创建LLing设备的序列号的工厂
 * 
 */
public class SeriCodeFactory {

    private static SeriCodeFactory instance = new SeriCodeFactory();

    private SeriCodeFactory() {

    }

    public static SeriCodeFactory getSingle() {
        return instance;
    }

    public SeriCodeModel createSeriCodeModel(String seriCode) throws SeriCodeParse.DataFormatError {
        SeriCodeParse parse = null;
        int len = seriCode.length();
        switch (len) {
        case 9:
            parse = new SeriCodeV1Parse();
            break;
        case 11:
            parse = new SeriCodeV2Parse();
            break;
        case 13:
            parse = new SeriCodeV3Parse();
            break;
        }
        // A new parser is made on every call because each parser fills and returns its own model
        // object.
        if(parse != null) {
            return parse.parseFromSeriCode(seriCode);
        }
        
        return null;
    }

}
