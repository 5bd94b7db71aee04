/*
 * Encodes a list of device SNs as signed hex offsets from a random SN, and decodes them back. When
 * building, each SN is cut to its last 12 characters and the random SN is subtracted from it. Each
 * offset is written as a one-hex-digit length followed by the hex value, with a leading "0"
 * marking a negative offset. The whole list is prefixed with a 3-hex-digit total length. The
 * parsing constructor walks the same records starting after that prefix.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.utils.L;
import com.ralrelia.lling.model.LLingDevice;
import com.ralrelia.qr.utils.MethodUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceAuthSection extends LLingSection{
	private String randomSN;
	private String dataLen;
	private StringBuilder deviceAuth;
	
	// 密钥SN清单
	private List<String> sns;
	
	public DeviceAuthSection(String ranSN, List<LLingDevice> devices) {
		L.i("DeviceAuthSection devices.size=" + devices.size());
		// Both the random SN and each device SN are reduced to their last 12 hex digits before
		// subtracting.
		randomSN = ranSN.substring(ranSN.length() - 12);
		sns = new ArrayList<String>();
		String tmpStr = null;
		for (LLingDevice device : devices) {
			tmpStr = device.getSNCode();
			sns.add(tmpStr.substring(tmpStr.length() - 12));
		}
		
		deviceAuth = new StringBuilder();
		long tempLong = 0;
		String tempStr = "";
		List<Long> hisLists = new ArrayList<Long>();
		L.i("Random SN=" + randomSN);
		for (String sn : sns) {
			L.i("** SN=" + sn);
			// 记录SN与随机SN的差值，负数以"0"开头
			tempLong = Long.parseLong(sn, 16) - Long.parseLong(randomSN, 16);
			if (tempLong == 0) {
				// A zero offset is dropped, so an SN equal to the random SN leaves no record to
				// decode.
				continue;
			} else if (tempLong < 0 ) {
				tempStr = "0";
			}
			// Repeated offsets are written once, which keeps duplicate keys out of the code.
			if (!hisLists.contains(tempLong)) {
				hisLists.add(tempLong);
				tempStr += MethodUtils.parseLongToHEX(Math.abs(tempLong));
				// The length prefix is one hex digit, so each record's value must be at most 15
				// characters.
				deviceAuth.append(MethodUtils.parseToSpecLenHEX(tempStr.length(), 1) + tempStr);
			}
			tempStr = "";
		}
		
		// The 3-digit prefix counts the characters of all records, excluding the prefix itself.
		dataLen = MethodUtils.parseToSpecLenHEX(deviceAuth.toString().length(), 3);
		this.content = dataLen + deviceAuth.toString();
		L.i("DeviceAuthSection.content=" + content);
	}
	

	/**
	 * 用于解析构建二维码对象
	 * @param randomSN
	 * @param dataStr
	 */
	public DeviceAuthSection(String randomSN, String dataStr) {
		this.randomSN = randomSN;
		sns = new ArrayList<String>();
		int len = 0;
		// Parsing starts at position 3 to skip the length prefix, which dataStr is expected to
		// include.
		int position = 3;
		long tempLong = 0;
		while(position < dataStr.length()) {
			len = Integer.parseInt(dataStr.substring(position, position + 1), 16);
			String tempStr = dataStr.substring(position + 1, position + 1 + len);
			tempLong = Long.parseLong(tempStr, 16);
			// A leading "0" is read as the negative-offset marker written by the building
			// constructor.
			if (tempStr.substring(0,1).equals("0")) {
				tempLong = tempLong * -1;
			}
			// Each SN is rebuilt as 12 hex digits from the random SN plus the signed offset.
			String tempSN = MethodUtils.parseToSpecLenHEX(Long.parseLong(randomSN, 16) + tempLong, 12);
			sns.add(tempSN);
			position += 1 + len;
		}

		this.content = dataStr;
		this.len = this.content.length();
	}


	public String getRandomSN() {
		return randomSN;
	}

	public void setRandomSN(String randomSN) {
		this.randomSN = randomSN;
	}

	public String getDataLen() {
		return dataLen;
	}

	public void setDataLen(String dataLen) {
		this.dataLen = dataLen;
	}

	public StringBuilder getDeviceAuth() {
		return deviceAuth;
	}

	public void setDeviceAuth(StringBuilder deviceAuth) {
		this.deviceAuth = deviceAuth;
	}

	public List<String> getSns() {
		return sns;
	}

	public void setSns(List<String> sns) {
		this.sns = sns;
	}
}
