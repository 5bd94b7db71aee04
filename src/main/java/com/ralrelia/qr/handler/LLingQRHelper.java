/*
 * Builds an encoded QR payload from an open-door config. The config's keys are first narrowed to
 * valid devices. If any of those devices lacks QR support, a visitor payload is built; otherwise
 * an owner payload is built. Both payloads are comma-separated text with start and end times in
 * milliseconds, and both are passed through DesJniDeviceUtil.encode. The constructor sets all
 * fields once, and the cache supplies the user UUID that the owner payload needs.
 */
package com.ralrelia.qr.handler;

import android.content.Context;

import com.talvelio.api.cache.LCache;
import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.utils.DeviceVerifyUtils;
import com.talvelio.api.lling.utils.JsonParseUtil;
import com.talvelio.api.lling.utils.L;
import com.talvelio.api.lling.utils.MethodUtils;
import com.ralrelia.lling.model.LLingDevice;
import com.smart.ssm.util.DesJniDeviceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 创建二维码辅助类
 * 
 * */

public class LLingQRHelper {
	Context context = null;
	JsonParseUtil parse;
	LCache cache;
	String packName;
	DeviceVerifyUtils deviceVerifyUtils = null;

	public LLingQRHelper(Context context) {

		this.context = context;
		parse = JsonParseUtil.getSingle();
		cache = LCache.getSingle(context);
		packName = MethodUtils.getAppPackName(context);
		deviceVerifyUtils = new DeviceVerifyUtils(context);
	}

	/**
	 * 创建二维码
	 * 
	 * */
	public String createQR(LLingOpenDoorConfig config, int limitTime) {

		List<LLingDevice> list = deviceVerifyUtils.getValidDevices(
				config.getOpenKeys(), true);

		// A single unsupported device switches the whole list to the visitor format. An empty list
		// falls through to the owner format with an empty device segment.
		for (LLingDevice device : list) {
			// 有不支持二维码的钥匙时生成访客码
			if (!device.hasSupportQRCode()) {
				return getVisitorQR(list, limitTime);
			}

		}
		return getOwnerQR(list, config.getAccounts(), limitTime);
	}

	private String getVisitorQR(List<LLingDevice> list, int limitTime) {
		StringBuffer sb = new StringBuffer();
		// A fresh random UUID leads each visitor payload, so two calls never yield the same text
		// even with identical devices and times.
		sb.append(UUID.randomUUID().toString()).append(",");
		
		// FID_A|FID_B|FID_C|
		for (LLingDevice deviceDesc : list) {
			L.i("deviceDesc.getFid()=" + deviceDesc.getFid());
			// Visitor payloads list device FIDs, each followed by "|", while owner payloads list
			// SN codes instead.
			sb.append(deviceDesc.getFid()).append("|");
		}
		sb.append(",");
		long currentTimeStamp = System.currentTimeMillis();
		sb.append(currentTimeStamp).append(",");
		// The end time is the start plus limitTime seconds; for example, limitTime 60 gives start
		// + 60000. The 1000L keeps the multiplication in long arithmetic.
		sb.append(currentTimeStamp + limitTime * 1000L).append(",");
		sb.append("1").append(",");
		sb.append("0").append(",");
		sb.append("0|");

		L.i("getVisitorQR:" + sb.toString());
		return DesJniDeviceUtil.encode(sb.toString());
	}

	/**
	 * 业主码动态生成
	 * 
	 * @param accounts
	 * @param list
	 * 
	 * */
	private String getOwnerQR(List<LLingDevice> list,
			String[] accounts, int limitTime) {
		StringBuffer sb = new StringBuffer();
		// Owner payloads are tied to the cached user UUID rather than a random one.
		String uuid = cache.getUserUUID();
		sb.append(uuid).append(",");
		// SN_A|SN_B|SN_C|
		for (LLingDevice deviceDesc : list) {
			sb.append(deviceDesc.getSNCode()).append("|");
		}
		sb.append(",");
		long currentTimeStamp = System.currentTimeMillis();
		sb.append(currentTimeStamp).append(",");
		sb.append(currentTimeStamp + limitTime * 1000L).append(",");
		sb.append("3").append(",");
		sb.append("0").append(",");
		sb.append("0|").append(",");
		sb.append("V1.2").append(",");
		sb.append("01").append(",");
		// The build timestamp is repeated as the last field, after the fixed fields.
		sb.append(currentTimeStamp);
		L.i("getOwnerQR:" + sb.toString());
		return DesJniDeviceUtil.encode(sb.toString());
	}
}
