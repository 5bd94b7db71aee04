/*
 * Shared constants for the door-opening flow: numeric result codes, a Bluetooth read timeout,
 * string keys for maps and Bundle extras, a key-expiry warning window, broadcast action suffixes
 * and open-door type codes. The action strings start with a dot and carry no package name.
 * DeviceVerifyUtils prepends the app package name before broadcasting and puts the key under
 * KEY_OPEN_KEY.
 */
package com.talvelio.api.lling.utils;

/**
 * 常量定义类
 */
public class Constants {

    public final static int RESULT_OPENDOOR_SUCCESS = 0;// 开门成功
    public final static int RS_OD_SUCCESS = 1;// 开门动作执行结果成功
    public final static int RS_OD_FAILD = 2;// 开门动作执行结果失败
    public final static int RS_OD_ERROR = 3;// 开门动作执行结果错误
    public final static int RS_CONN_ERROR = 4;// 扫描失败
    public final static int RS_CONN_NOFOUND = 5;// 未扫到Open Key
    public final static int RS_ERROR_PERMISSION = 6;// 权限错误

    /**
     * Milliseconds, so 5000 is five seconds.
     */
    public final static int TIMEOUT_BLUETOOTH_READ = 5000;// 蓝牙数据超时时间

    public final static String KEY_KEY = "KEY";
    public final static String KEY_FID = "FID";
    public final static String KEY_WIFI_NAME = "WIFI_SSID";
    public final static String KEY_WIFI_PW = "WIFI_PWD";
    public final static String KEY_BT_NAME = "BT_NAME";
    public final static String KEY_BT_PW = "BT_PWD";
    public final static String KEY_DEVICE_MAC = "BT_MAC";
    public final static String KEY_BT_RESULT = "BT_RESULT";
    public final static String KEY_REGCODE = "regcode";

    /**
     * Ten days in milliseconds: 10*24*60*60 = 864000 in int arithmetic, then times 1000L gives
     * 864000000 as a long.
     */
    public final static long OPEN_KEY_VALID_WARN_TIME = 10 * 24 * 60 * 60 * 1000L;

    public final static String KEY_OPEN_KEY = "OPEN_KEY";
    public final static String KEY_OPEN_TYPE = "OPEN_TYPE";
    public final static String KEY_ERROR_CODE = "ERROR_CODE";
    public final static String KEY_ERROR_DESC = "ERROR_DESC";

    /**
     * Suffixes only; the receiver sees the package name plus the suffix. For example, package p
     * gives p.act.LLING_KEY_FORMAT_ERROR.
     */
    public final static String ACTION_LLING_OPEN_REQ_PARAMS_ERROR = ".act.LLING_OPEN_REQ_PARAMS_ERROR";
    public final static String ACTION_LLING_KEYS_NOFOUND_VERIFY_ERROR = ".act.LLING_KEYS_NOFOUND_VERIFY_ERROR";
    public final static String ACTION_LLING_OPEN_NOFOUND_OPERATOR_ERROR = ".act.OPEN_NOFOUND_OPERATOR_ERROR";

    public final static String ACTION_LLING_OD_FOUND = ".act.LLING_OD_ON_FOUND";
    public final static String ACTION_LLING_OD_CONNECT = ".act.LLING_OD_ON_CONNECT";
    public final static String ACTION_LLING_OD_SUCCESS = ".act.LLING_OD_ON_SUCCESS";
    public final static String ACTION_LLING_OD_FAILD = ".act.LLING_OD_ON_FAILD";
    public final static String ACTION_LLING_OD_RUNNING = ".act.LLING_OD_RUNNING";
    public final static String ACTION_LLING_KEY_TIME_SOON_VERIFY_WARN = ".act.LLING_KEY_TIME_SOON_VERIFY_WARN";
    public final static String ACTION_LLING_KEY_FORMAT_ERROR = ".act.LLING_KEY_FORMAT_ERROR";
    public final static String ACTION_LLING_KEY_TIME_VERIFY_ERROR = ".act.LLING_KEY_TIME_VERIFY_ERROR";
    public final static String ACTION_LLING_KEY_ACCOUNT_VERIFY_ERROR = ".act.LLING_KEY_ACCOUNT_VERIFY_ERROR";
    /**
     * Same string as ACTION_LLING_OPEN_NOFOUND_OPERATOR_ERROR, so a receiver sees both as one
     * action.
     */
    public final static String ACTION_LLING_KEY_OPEN_NOTFOUND_OPERATOR_ERROR = ".act.OPEN_NOFOUND_OPERATOR_ERROR";

    /**
     * Same string as ACTION_LLING_KEYS_NOFOUND_VERIFY_ERROR.
     */
    public final static String ACTION_LLING_KEY_NOTFOUND_VERIFY_ERROR = ".act.LLING_KEYS_NOFOUND_VERIFY_ERROR";

    /**
     * OPENDOOR_TYPE_PRIOR_V3 and OPENDOOR_TYPE_ONLINE both equal 8, so a switch over these
     * constants can hold only one case label for 8.
     */
    public final static int OPENDOOR_TYPE_BLUETOOTH = 1;
    public final static int OPENDOOR_TYPE_WIFI = 2;
    public final static int OPENDOOR_TYPE_PRIOR_V3 = 8;
    public final static int OPENDOOR_TYPE_WIFI_AND_BLUE = 9;
    public final static int OPENDOOR_TYPE_PANEL_SWITCH = 4;
    public final static int OPENDOOR_TYPE_SUPPORT_QR = 7;
    public final static int OPENDOOR_TYPE_ONLINE = 8;
}
