package com.talvelio.api;

import com.ralrelia.encrypt.talveLioEncryptUtils;
import com.smart.ssm.util.DesJniDeviceUtil;

/** Issues open keys as the property's server would, for the tests' own locks. */
public class TestKeys {

	/** a V3 key: DES of the JSON the factory reads, a comma and a tail */
	public static String v3(String sn, long createdMillis, int days) {
		return DesJniDeviceUtil.encode("{\"SN\":\"" + sn + "\",\"MD\":" + createdMillis / 1000
				+ ",\"ED\":" + days + "},tail");
	}

	public static String v3(String sn) {
		return v3(sn, System.currentTimeMillis(), 30);
	}

	/** a V2 key */
	public static String v2(String sn, long effecMillis) throws Exception {
		return talveLioEncryptUtils.encrypt("{\"SN\":\"" + sn + "\",\"wifiPassword\":\"pw\",\"effecDate\":\""
				+ effecMillis + "\",\"regcode\":\"R1\"}");
	}

	public static String v2(String sn) throws Exception {
		return v2(sn, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
	}
}
