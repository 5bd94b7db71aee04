/*
 * Holds the fixed-width hex configuration block of a QR code. One constructor parses an existing
 * string; the other converts numeric values to fixed-width hex and concatenates them in the same
 * order. The layout is 1 type digit, 12 random SN, 7 begin minutes, 3 valid time, 2 count, 1 auth
 * type, 1 auth level, 11 time identify and 4 headspace, for 42 characters in total. The setters
 * change only their field and never rebuild content.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.utils.L;
import com.ralrelia.lling.model.QRConfiguration;
import com.ralrelia.qr.utils.ClockHandler;
import com.ralrelia.qr.utils.MethodUtils;

public class ConfigSection extends LLingSection{
	
	private String DEFAULT_FILL = "FFFFFF";
	private int DEVICE_TYPE_DOOR = 0;
	private int DEVICE_TYPE_STOREY = 1;
	private int deviceType;
	private int userType;
	private int operatorType;
	private String randomSN;
	private String beginTime;
	private String validTime;
	private String validCount;
	private String authType;
	private String authLevel;
	/**
	 * This default is written by the building constructor and is replaced by the parsed value when
	 * reading.
	 */
	private String headspace = "FFFF";
	private String timeIdentify;
	
	public ConfigSection(String qrContent){
		this.content = qrContent;
		// qrContent needs at least 42 characters, otherwise one of the substring calls throws.
		this.len = this.content.length();
		String stateStr = qrContent.substring(0, 1);
		// The leading hex digit is expanded to 4 binary digits. The first bit is ignored, and the
		// rest are the device, user and operator types.
		stateStr = MethodUtils.parseToSpecLenBinary(stateStr, 4);
		if (stateStr != null) {
			// If the conversion returns null, all three types stay 0, but the slicing below still
			// runs.
			deviceType = Integer.valueOf(stateStr.substring(1, 2));
			userType = Integer.valueOf(stateStr.substring(2, 3));
			operatorType = Integer.valueOf(stateStr.substring(3));
		}
		
		randomSN = qrContent.substring(1, 13);
		beginTime = qrContent.substring(13, 20);

		validTime = qrContent.substring(20, 23);
		validCount = qrContent.substring(23, 25);
		authType = qrContent.substring(25, 26);
		authLevel = qrContent.substring(26, 27);
		timeIdentify = qrContent.substring(27, 38);
		headspace = qrContent.substring(38, 42);
	}
	
	/**
	 * 
	 * 
	 * @param deviceType 门禁0 电梯1
	 * @param userType 用户类型
	 * @param operatorType 操作类型
	 * @param randomSN 16进制
	 * @param beginTime 时间戳（毫秒）
	 * @param validTime 有效时长
	 * @param validCount 有效次数
	 * @param authType
	 * @param authLevel 授权权限 (0-F)：
	 */
	public ConfigSection(int deviceType, 
			int userType, 
			int operatorType,
			String randomSN,
			long beginTime,
			int validTime,
			int validCount,
			int authType,
			int authLevel){
		this.deviceType = deviceType;
		this.userType = userType;
		this.operatorType = operatorType;
		this.randomSN = randomSN;
		// Milliseconds are reduced to whole minutes. For example, 1,700,000,000,000 ms gives
		// 28,333,333 minutes, well within the 7-hex-digit maximum of 268,435,455.
		this.beginTime = MethodUtils.parseToSpecLenHEX(beginTime / 60000, 7);
		this.validTime = MethodUtils.parseToSpecLenHEX(validTime, 3);
		this.validCount = MethodUtils.parseToSpecLenHEX(validCount, 2);
		// The time identify comes from ClockHandler at build time, not from beginTime.
		timeIdentify = MethodUtils.parseToSpecLenHEX(
				ClockHandler.getSingle().getBeiJingTime(), 11);
		this.authType = MethodUtils.parseToSpecLenHEX(authType, 1);
		this.authLevel = MethodUtils.parseToSpecLenHEX(authLevel, 1);
		
		
		StringBuilder sb = new StringBuilder();
		
		// 类型位按二进制拼接后转为1位16进制
		StringBuilder sbType = new StringBuilder();
		sbType.append("0").append(this.deviceType).append(this.userType).append(this.operatorType);
		// The type bits are read as binary. For example, device 1, user 0, operator 1 gives
		// "0101", which is 5 and is written as the single digit "5".
		int qrType = Integer.valueOf(sbType.toString(), 2);
		sb.append(MethodUtils.parseToSpecLenHEX(qrType, 1));
		// Only the last 12 characters of randomSN are used, so it must be at least 12 characters
		// long.
		sb.append(this.randomSN.substring(this.randomSN.length() - 12));
		sb.append(this.beginTime);
		sb.append(this.validTime);
		sb.append(this.validCount);
		sb.append(this.authType);
		sb.append(this.authLevel);
		sb.append(this.timeIdentify);
		sb.append(headspace);
		this.content = sb.toString();
		
		L.i("ConfigSection.content=" + this.content);
		L.i("ConfigSection.len=" + this.len);
		this.len = this.content.length();
	}
	
	
	public ConfigSection(QRConfiguration qrModel, String randomSN) {
		// authType is always 0 on this path. The storey and key data of the configuration are not
		// part of this block.
		this(qrModel.getDeviceType(), 
				qrModel.getUserType(), 
				qrModel.getOperatorType(), 
				randomSN,
				qrModel.getBeginTime(), 
				qrModel.getValidTime(), 
				qrModel.getValidCount(),
				0,
				qrModel.getAuthLevel());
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
	public String getRandomSN() {
		return randomSN;
	}
	public void setRandomSN(String randomSN) {
		this.randomSN = randomSN;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getValidTime() {
		return validTime;
	}
	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}
	public String getValidCount() {
		return validCount;
	}
	public void setValidCount(String validCount) {
		this.validCount = validCount;
	}
	public String getAuthType() {
		return authType;
	}
	public void setAuthType(String authType) {
		this.authType = authType;
	}
	public String getAuthLevel() {
		return authLevel;
	}
	public void setAuthLevel(String authLevel) {
		this.authLevel = authLevel;
	}
}
