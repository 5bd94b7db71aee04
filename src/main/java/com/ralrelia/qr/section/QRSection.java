/*
 * Builds the payload of a combined-permission QR code from a configuration and a device list, all
 * inside the constructor. The first device's serial number goes to the config section and the
 * device-auth section, and the remaining devices go to the device-auth section. The identify,
 * config, device-auth and storey-auth contents are joined and zero-padded to a multiple of 8
 * characters. The result is encrypted with the configuration's encrypt string as key, and that key
 * string is appended after the cipher text. The setters replace fields without recomputing data or
 * encryptData.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.utils.L;
import com.talvelio.ddkm.LKeeloq.LKeeloqUtils;
import com.ralrelia.lling.model.LLingDevice;
import com.ralrelia.lling.model.QRConfiguration;
import com.ralrelia.qr.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限合一码（小区版二维码）
 */
public class QRSection {
	private IdentifySection identifySection;// 标识段
	private ConfigSection configSection;// 配置段
	private DeviceAuthSection deviceAuthSection;// 设备权限段
	private StoreyAuthSection storeyAuthSection;// 楼层权限段
	private EncryptSection encryptSection;// 加密段
	private String data;
	private String encryptData;

	public QRSection(QRConfiguration config, List<LLingDevice> devices) {
		identifySection = new IdentifySection(config.getIdentifyStr());
		// An empty device list makes get(0) throw IndexOutOfBoundsException before any section is
		// built.
		LLingDevice tempDevice = devices.get(0);
		// This removes the first device from the caller's own list, so DeviceAuthSection and the
		// caller afterwards see only the other devices.
		devices.remove(tempDevice);
		configSection = new ConfigSection(config, tempDevice.getSNCode());
		deviceAuthSection = new DeviceAuthSection(tempDevice.getSNCode(),
				devices);
		storeyAuthSection = new StoreyAuthSection(config.getAuthStorey(),
				config.getStoreyAuths(), config.getBaseStorey());
		// The encrypt section is built but its content is not added to data; the key only appears
		// appended to encryptData.
		encryptSection = new EncryptSection(config.getEncryptStr());
		
		StringBuilder builder=new StringBuilder();
		builder.append(identifySection.getContent());
		builder.append(configSection.getContent());
		builder.append(deviceAuthSection.getContent());
		builder.append(storeyAuthSection.getContent());
		// Pads to whole 8-character blocks for the cipher; for example, a joined length of 42 gets
		// six zeros, giving 48.
		while((builder.toString().length() % 8)!=0){
			builder.append("0");
		}
		data=builder.toString();
		L.i("data = " + data);
		
		// Fixed 1024-byte output buffer; the length returned by encrypt decides how many of its
		// bytes become the cipher string.
		byte tmpByte[] = new byte[1024];
		int len = LKeeloqUtils.encrypt(data.getBytes(), data.length(),
				config.getEncryptStr().getBytes(), tmpByte);
		// Bytes are turned into a String with the platform default charset, then the plain encrypt
		// string is appended unchanged.
		encryptData = new String(tmpByte, 0, len) + config.getEncryptStr();
	}

	public IdentifySection getIdentifySection() {
		return identifySection;
	}

	public void setIdentifySection(IdentifySection identifySection) {
		this.identifySection = identifySection;
	}

	public ConfigSection getConfigSection() {
		return configSection;
	}

	public void setConfigSection(ConfigSection configSection) {
		this.configSection = configSection;
	}

	public DeviceAuthSection getDeviceAuthSection() {
		return deviceAuthSection;
	}

	public void setDeviceAuthSection(DeviceAuthSection deviceAuthSection) {
		this.deviceAuthSection = deviceAuthSection;
	}

	public StoreyAuthSection getStoreyAuthSection() {
		return storeyAuthSection;
	}

	public void setStoreyAuthSection(StoreyAuthSection storeyAuthSection) {
		this.storeyAuthSection = storeyAuthSection;
	}

	public EncryptSection getEncryptSection() {
		return encryptSection;
	}

	public void setEncryptSection(EncryptSection encryptSection) {
		this.encryptSection = encryptSection;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getEncryptData() {
		L.i("getEncryptData=" + encryptData);
		return encryptData;
	}

	public void setEncryptData(String encryptData) {
		this.encryptData = encryptData;
	}
	
	/**
	 * Fills a sample elevator-owner configuration with four serials, storey 1 as the entrance and
	 * six authorised storeys.
	 */
	public static void main(String[] args){
		long beginTime=1462453934140L;
		QRConfiguration qrConfig=new QRConfiguration();
		qrConfig.setIdentifyStr("ABCD112233");
		qrConfig.setDeviceType(Constants.DEVICE_TYPE_ELEVATOR);
		qrConfig.setUserType(Constants.USER_TYPE_OWNER);
		qrConfig.setOperatorType(Constants.OPERATOR_TYPE_B);
		qrConfig.setBeginTime(beginTime);
		qrConfig.setValidTime(20);// 20分钟
		qrConfig.setValidCount(0);// 1代表有效，0代表有效次数不限制
		qrConfig.setAuthStorey(1);
		qrConfig.setAuthLevel(1);
		List<String> sns=new ArrayList<String>();
		sns.add("9ABABABCDEFEB");
		sns.add("9ABABABCDEFEC");
		sns.add("9ABABABCDEFED");
		sns.add("9ABABABCDEFEE");
		qrConfig.setSns(sns);
		qrConfig.setEncryptStr("742E3A5C");
		List<Integer> storeyAuths=new ArrayList<Integer>();
		storeyAuths.add(2);
		storeyAuths.add(8);
		storeyAuths.add(20);
		storeyAuths.add(30);
		storeyAuths.add(40);
		storeyAuths.add(50);
		qrConfig.setStoreyAuths(storeyAuths);
	}
}
