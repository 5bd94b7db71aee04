/*
 * Global mutable switches read by the Bluetooth flow: SCAN_Mode_FixMAC by getTargetDoor and
 * AUTOBOUND by doPairDev. Release and LoopTest apply presets that differ only in TEST_LOOP.
 * Neither preset changes DEBUG_DIAL or Wifi_OPENDOOR.
 */
package com.talvelio.api.lling.bluetooth.v2;

public class BuildCfg {
	public static boolean DEBUG_DIAL = false;
		
   /**
     * 扫描蓝牙模式 true - 固定MAC的蓝牙进行连接
     */
	public static boolean SCAN_Mode_FixMAC = true;
	
    public static boolean TEST_FIXTime = false;

    /**
     * 配对蓝牙开关 true - 检查设备的配对信息, 如果没有配对则进行配对, 否则直接连接BT
     */
	public static boolean AUTOBOUND = false;

	/**
	 * true - 检查已配对的蓝牙设备
	 */
	public static boolean CHECK_BOUNDED_DEV = false;
	
    public static boolean TEST_LOOP = false;
	
    /**
     * 开启重试机制 true
     */
    public static boolean RETRY_OPENDOOR = true;
    
    public static boolean Wifi_OPENDOOR = false;
	
	/**
	 * Presets must be applied before an open attempt starts, because the helper reads the switches
	 * while it runs.
	 */
	public static void Release() {
		SCAN_Mode_FixMAC = true;
		
	   	TEST_FIXTime = false;
		
        AUTOBOUND = false;

		CHECK_BOUNDED_DEV = false;
		
	    TEST_LOOP = false;
	    
	    RETRY_OPENDOOR = true;
	}
	
	public static void LoopTest() {
	   	TEST_FIXTime = false;		
        AUTOBOUND = false;
		CHECK_BOUNDED_DEV = false;
		SCAN_Mode_FixMAC = true;	
	    TEST_LOOP = true;
	    RETRY_OPENDOOR = true;
	}
}
