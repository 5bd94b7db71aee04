/*
 * Builds an LLingDevice from a key string and reports bad keys through LLingParamsException.
 */
package com.ralrelia.lling.factory;

import com.talvelio.api.lling.exception.LLingParamsException;
import com.ralrelia.lling.model.LLingDevice;

public interface ILLingDeviceFactory {
    public LLingDevice createLLingDevice(String key) throws LLingParamsException;
}
