/*
 * Static entry points for elevator and door QR codes. Each one range-checks its inputs, resolves
 * the key strings to valid devices, copies everything into a QRConfiguration and lets QRSection
 * produce the encrypted string. Any failed check logs an error and returns null instead of
 * throwing. Elevator codes take their begin time from the shared ClockHandler, so loadConfig must
 * run before createElevatorControlQR; door codes use the device clock.
 */
package com.ralrelia.qr.handler;

import android.content.Context;
import android.util.Log;

import com.talvelio.api.lling.utils.DeviceVerifyUtils;
import com.talvelio.api.lling.utils.L;
import com.ralrelia.lling.model.LLingDevice;
import com.ralrelia.lling.model.QRConfiguration;
import com.ralrelia.qr.section.QRSection;
import com.ralrelia.qr.utils.ClockHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class QRUtils {
	
	/**
	 * This handler is set lazily by loadConfig and is dereferenced without a null check when an
	 * elevator code is built.
	 */
	private static ClockHandler handler = null;

	/*
	 * *********************************************************************
	 * 初始化配置文件
	 * @param context
	 * ************************************************************************
	 */
	public static void loadConfig(Context context) {
		if (handler == null) {
			handler = ClockHandler.getSingle();
		}
		// loadTime runs on every call, including when the handler already exists.
		handler.loadTime();
	}
	
	
	/*
	 ************************************************************************
	 * @Description: 	创建电梯控制二维码
	 * @param context	环境
	 * @param llingId	楼控器编号
	 * @param keys		生成二维码的密钥列表
	 * @param storeyAuthList 授权楼层
	 * @param validTime	有效时长
	 * @param validCount	有效次数
	 * @param authStorey	自动授权层
	 * @param authLevel 权限级别
	 * @param encryptKey	自动授权连密钥
	 * @param baseStorey	基准层
	 * @return
	 *************************************************************************
	 */
	public static String createElevatorControlQR(Context context, String llingId, List<String> keys,
			List<Integer> storeyAuthList, int validTime,
			int validCount, int authStorey, int authLevel, String encryptKey, int baseStorey) {
		
		//楼控编号验证
		if (!checkLLingId(llingId)) {
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:llingId格式错误!!!");
			return null;
		}
		
		//授权楼层验证
		if (storeyAuthList == null) {
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:楼层参数错误，不可为null!!!");
			return null;
		}
		
		//有效时长验证
		if ((validTime < 1) 
				|| (validTime > 4095)) {
			// The upper bound 4095 is the largest value of the 3-hex-digit valid-time field that
			// ConfigSection writes.
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:有效时长错误1~4095!!!");
			return null;
		}
		
		//自动授权层参数
		if ((authStorey - baseStorey) > 255) {
			// Only the upper bound of the offset from the base storey is checked. For example,
			// authStorey 30 with baseStorey -2 gives 32 and passes.
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:自动授权层错误!!!");
			return null;
		}		
		
		//权限级验证
		if ((authLevel < 0) 
				|| (authLevel > 15)) {
			// The range 0–15 matches the single hex digit that ConfigSection uses for the level.
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:权限级别错误,0~15!!!");
			return null;
		}
		
		//密钥验证
		if (!checkEncryptKey(encryptKey)) {
			// The key must be exactly 8 hex characters, in either case.
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:密钥格式错误,8位0~F!!!");
			return null;
		}
		
		DeviceVerifyUtils deviceVerifyUtils = new DeviceVerifyUtils(context);
		
		// keys must be non-null, because it is converted to an array before any device check.
		List<LLingDevice> devices = deviceVerifyUtils.getValidDevices(keys.toArray(new String[keys.size()]));
		if (devices.size() == 0) {
			// When no key maps to a valid device, the method returns null rather than producing an
			// empty code.
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:无有效可用的key!!!");
			return null;
		}
		// Elevator codes use device type 1 with user and operator type 0, and take their begin
		// time from the ClockHandler.
		return createQR(devices, llingId, 1, 0, 0,
				handler.getBeiJingTime(), validTime,
				validCount, authStorey, authLevel, storeyAuthList, encryptKey, baseStorey);
	}
	
	
	/*
	 ************************************************************************
	 * @Description: 创建门禁/通道/通用二维码
	 * @param context
	 * @param llingId
	 * @param keys	密钥
	 * @param validTime	有效时长
	 * @param validCount	有效次数
	 * @param authLevel	权限级别
	 * @param encryptKey	密钥
	 * @return
	 *************************************************************************
	 */
	public static String createDoorControlQR(Context context, String llingId, List<String> keys,
			int validTime, int validCount, int authLevel, String encryptKey) {
		//楼控编号验证
		if (!checkLLingId(llingId)) {
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:llingId格式错误!!!");
			return null;
		}
		
		//有效时长验证
		if ((validTime < 1) || (validTime > 255)) {
			// The door limit of 255 is tighter than the 4095 that the 3-digit field could hold.
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:有效时长错误1~255!!!");
			return null;
		}
		
		//有效次数验证
		if ((validCount < 0) || (validCount > 255)) {
			// The range 0–255 is what fits in the 2-hex-digit count field.
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:有效次数参数错误!!!");
			return null;
		}
		
		//权限级验证
		if ((authLevel < 0) 
				|| (authLevel > 15)) {
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:权限级别错误,0~15!!!");
			return null;
		}
		
		//密钥验证
		if (!checkEncryptKey(encryptKey)) {
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:密钥格式错误,8位0~F!!!");
			return null;
		}
		
		String[] keyStrings = keys.toArray(new String[keys.size()]);
		DeviceVerifyUtils deviceVerifyUtils = new DeviceVerifyUtils(context);
		
		List<LLingDevice> devices = deviceVerifyUtils.getValidDevices(keyStrings);
		if (devices.size() == 0) {
			Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:无有效可用的key!!!");
			return null;
		}
		
		// Door codes carry no storey data: auth storey 0, an empty storey list and base storey 0.
		return createQR(devices, llingId, 1, 0, 0,
				System.currentTimeMillis(), 
				validTime, validCount,
				0, authLevel, new ArrayList<Integer>(), encryptKey, 0);
	}
	
	
	/*
	 * *************************************************************************************************
	 * @param devices	钥匙清单
	 * @param llingId	楼控ID
	 * @param deviceType	设备类型
	 * @param userType	用户类型
	 * @param operatorType	操作类型
	 * @param beginTime		开始时间
	 * @param validTime		有效时长
	 * @param validCount	有效次数
	 * @param authStorey	自动授权层
	 * @param authLevel		授权权限
	 * @param storeyAuths	楼层权限
	 * @param encryptKey	密钥
	 * @param baseStorey	基准层
	 * @return
	 * **************************************************************************************************
	 */
	private static String createQR(List<LLingDevice> devices,
			String llingId, int deviceType, int userType, int operatorType,
			long beginTime, int validTime, int validCount, int authStorey,
			int authLevel, List<Integer> storeyAuths, String encryptKey, int baseStorey) {
		// Every argument is copied unchanged onto the configuration. All formatting and encryption
		// happen inside QRSection.
		QRConfiguration qrConfig = new QRConfiguration();
		qrConfig.setIdentifyStr(llingId);
		qrConfig.setDeviceType(deviceType);
		qrConfig.setUserType(userType);
		qrConfig.setOperatorType(operatorType);
		qrConfig.setBeginTime(beginTime);
		qrConfig.setValidTime(validTime);
		qrConfig.setValidCount(validCount);
		qrConfig.setAuthStorey(authStorey);
		qrConfig.setAuthLevel(authLevel);
		qrConfig.setEncryptStr(encryptKey);
		qrConfig.setStoreyAuths(storeyAuths);
		qrConfig.setBaseStorey(baseStorey);
		
		QRSection section = new QRSection(qrConfig, devices);
		return section.getEncryptData();
	}
	
	
	/**
	 * A null value fails the check. Any other value passes only when it is exactly 10 hex digits,
	 * such as "00A1b2C3d4".
	 */
	private static boolean checkLLingId(String llingId) {
		if (llingId == null) {
			return false;
		}
		if (llingId.length() != 10) {
			return false;
		}
		
		String regString = "[0-9a-fA-F]{10}";
		if (Pattern.matches(regString, llingId)){
			return true;
		} else {
			return false;
		}
	}
	
	
	private static boolean checkEncryptKey(String encryptKey) {
		// The log shows only whether a key is present, with its value masked.
		L.i("checkEncryptKey.encryptKey=" + (encryptKey == null ? "null" : "****"));
		if (encryptKey == null) {
			return false;
		}
		if (encryptKey.length() != 8) {
			return false;
		}
		
		String regString = "[0-9a-fA-F]{8}";
		if (Pattern.matches(regString, encryptKey)){
			return true;
		} else {
			return false;
		}
	}
	
	
	public static void main(String[] args) {
		System.out.println(System.getProperty("java.library.path"));
		List<String> keyList = new ArrayList<String>();
		keyList.add("YOUR_OPEN_KEY_1");
		keyList.add("YOUR_OPEN_KEY_2");
		keyList.add("YOUR_OPEN_KEY_3");
		
		List<Integer> storeAuthList = new ArrayList<Integer>();
		storeAuthList.add(-1);
		storeAuthList.add(2);
		storeAuthList.add(3);
	}
	
}
