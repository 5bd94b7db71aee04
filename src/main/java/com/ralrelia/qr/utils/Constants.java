package com.ralrelia.qr.utils;

public class Constants {
	/**
	 * 设备类型 门：0
	 */
	public static final int DEVICE_TYPE_DOOR = 0;
	/**
	 * 电梯：1
	 */
	public static final int DEVICE_TYPE_ELEVATOR = 1;

	/**
	 * 用户类型 业主：0
	 */
	public static final int USER_TYPE_OWNER = 0;
	/**
	 * 访客：1
	 */
	public static final int USER_TYPE_VISITOR = 1;

	/**
	 * 运营商 A类：0
	 */
	public static final int OPERATOR_TYPE_A = 0;
	/**
	 * B类：1
	 */
	public static final int OPERATOR_TYPE_B = 1;
}
