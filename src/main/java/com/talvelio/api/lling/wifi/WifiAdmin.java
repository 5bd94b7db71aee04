/*
 * Wraps the platform Wi-Fi service in one shared instance for checking and toggling the radio,
 * scanning, and looking up, creating, prioritising, connecting and removing saved networks.
 * Periodic scanning runs as a chain: a timer task posts scan requests to the main thread, and the
 * scan-results broadcast refreshes two caches. Those caches are a map of scan results keyed by
 * cleaned SSID and the saved-network list. SSID lookups go through the cached saved-network list,
 * while network-id lookups query the service afresh. Call startScanTimer before relying on the
 * caches staying current, and stopScanTimer to end the cycle.
 */
package com.talvelio.api.lling.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.talvelio.api.lling.utils.L;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every public method delegates to mWifiManager; several read connection info or saved networks at
 * call time, so consecutive calls may see different platform state.
 */
public class WifiAdmin {
    /**
     * Created lazily by getSingle; later calls reuse the same instance whatever context they pass.
     */
    private static WifiAdmin instance;
    private WifiManager mWifiManager;
    private WifiManager.WifiLock mWifiLock;
    private Handler handler = null;
    private WifiScanReceiver wifiScanReceiver = null;
    private Context context = null;
    /**
     * Holds scan results keyed by SSID with single quotes, asterisks and double quotes removed;
     * rebuilt on construction and on each scan broadcast.
     */
    private HashMap<String, ScanResult> resultMaps = null;
    /**
     * Saved networks as last read; only the constructor, the scan broadcast and
     * removeNetwork(String) refresh it, so getConfigNetwork(String) can lag behind networks added
     * through addWifiConfig or addNetWorkAndConn.
     */
    private List<WifiConfiguration> mWifiConfigurations = null;

    /**
     * Static while the receiver belongs to the instance, so at most one scan timer exists at a
     * time.
     */
    private static Timer scanTimer = null;
    private static WifiScanTask scanTask = null;
    private final static int TIMER_PERIOD = 6000;// 毫秒为单位

    /**
     * The lock, handler, receiver and both caches are all set here, so every public method can use
     * them without null checks.
     */
    private WifiAdmin(Context context) {
        this.context = context;
        // 取得WifiManager对象
        mWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        mWifiLock = mWifiManager.createWifiLock("LLING_WIFI");
        handler = new Handler(context.getMainLooper());
        wifiScanReceiver = new WifiScanReceiver();
        resultMaps = new HashMap<String, ScanResult>();
        initScanData();
        initWifiConfigs();
    }

    /**
     * 初始化Wifi配置信息
     */
    private void initWifiConfigs() {
        // May be null, which getConfigNetwork(String) treats as "no match".
        mWifiConfigurations = mWifiManager.getConfiguredNetworks();
    }

    /**
     * 初始化扫描到的数据，把SSID当做key
     */
    private void initScanData() {
        // Cleared first so SSIDs absent from the newest scan do not linger.
        resultMaps.clear();
        List<ScanResult> results = getScanResults();
        if (results == null || results.size() == 0) {
            return;
        }
        // SSID的特殊字符处理
        String tempSSID = null;
        for (ScanResult s : results) {
            // (*)("')
            tempSSID = s.SSID.replace("'", "").replace("*", "").replace("\"","");
            // For example, SSID "Cafe*" is stored under Cafe; several access points with the same
            // cleaned SSID collapse to one entry, and the last in the list wins.
            resultMaps.put(tempSSID, s);
        }
    }

    // 注册监听Wi-Fi广播
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered on the context passed to the constructor, which is also the one stopScanTimer
        // unregisters from.
        context.registerReceiver(wifiScanReceiver, filter);
    }

    /**
     * 注销广播
     */
    private void unRegisterReceiver() {
        // The platform throws IllegalArgumentException if the receiver is not registered;
        // stopScanTimer catches and logs it.
        context.unregisterReceiver(wifiScanReceiver);
    }

    /**
     * Double-checked creation under the class lock; with a null context and no instance yet it
     * returns null.
     */
    public static WifiAdmin getSingle(Context context) {
        if (null == instance && null != context) {
            synchronized (WifiAdmin.class) {
                if (null == instance && null != context) {
                    instance = new WifiAdmin(context);
                }
            }
        }
        return instance;
    }

    public void startScanTimer() {
        // Stopping first keeps the receiver from being registered twice and cancels any earlier
        // timer before a new one replaces it.
        stopScanTimer();

        registerReceiver();

        scanTimer = new Timer("TIMER_WIFI_SCAN");
        scanTask = new WifiScanTask();
        // First run has no delay, then repeats every TIMER_PERIOD (6000 ms), each run requesting a
        // scan.
        scanTimer.schedule(scanTask, 0, TIMER_PERIOD);
    }

    public void stopScanTimer() {
        // Runs even when no timer was started, so calling stop alone is harmless apart from a
        // logged message.
        try {
            unRegisterReceiver();
        } catch (Exception e) {
            L.i(e.getMessage());
        }

        if (scanTimer != null) {
            // purge drops cancelled tasks from the queue; cancel then ends the timer thread, and
            // the fields are nulled so the next start builds new ones.
            scanTimer.purge();
            scanTimer.cancel();
            scanTimer = null;
        }

        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
    }

    // 打开WIFI
    public boolean openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            // Returns the platform's answer to the enable request; an already enabled radio counts
            // as success.
            return mWifiManager.setWifiEnabled(true);
        }
        return true;
    }

    // 关闭WIFI
    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    // 检查当前WIFI状态
    public int checkState() {
        return mWifiManager.getWifiState();
    }

    // 锁定WifiLock
    public void acquireWifiLock() {
        if (!mWifiLock.isHeld()) {
            // The isHeld checks make acquire and release idempotent from this class's side.
            mWifiLock.acquire();
        }
    }

    // 解锁WifiLock
    public void releaseWifiLock() {
        // 判断时候锁定
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    // 得到配置好的网络
    public List<WifiConfiguration> getConfigNetworks() {
        return mWifiManager.getConfiguredNetworks();
    }

    // 创建一个WifiLock
    public void createWifiLock() {
        releaseWifiLock();
        // The old lock is released before being replaced, so a held lock is not left behind
        // unreachable.
        mWifiLock = mWifiManager.createWifiLock("test");
    }

    // 扫描周围的wifi
    public List<ScanResult> getScanResults() {
        return mWifiManager.getScanResults();
    }

    // 扫描周围的wifi并封装到Map
    public HashMap<String, ScanResult> getScanResultsForMap() {
        // Builds a fresh map from the live scan list with the same SSID cleaning as initScanData,
        // leaving resultMaps untouched; an empty map stands in for no results.
        List<ScanResult> wifiScanResults = mWifiManager.getScanResults();
        HashMap<String, ScanResult> temp = new HashMap<String, ScanResult>();
        if (wifiScanResults == null) {
            return temp;
        }
        for (ScanResult result : wifiScanResults) {
            // (*)("')
            temp.put(result.SSID.replace("'", "").replace("*", "").replace("\"", ""), result);
        }
        return temp;
    }

    // 得到网络列表
    public List<WifiConfiguration> getConfiguration() {
        return mWifiManager.getConfiguredNetworks();
    }

    // 指定配置好的网络进行连接
    public boolean connectToWifiForSSID(String ssid) {
        // getConfigNetworkId returns -1 for "not found"; the platform numbers networks from 0.
        int networkId = getConfigNetworkId(ssid);
        L.i("connectToWifiForSSID.networkId=" + networkId);
        if (networkId >= 0) {
            return connectToWifi(networkId);
        }
        return false;
    }

    public boolean connectToWifi(int networkId) {
        L.i("connectToWifiForSSID.networkId=" + networkId);
        if (networkId >= 0) {
            // A non-null method means the hidden connect call was found and invoked without
            // throwing; null falls back to disabling all saved networks and enabling this one.
            Method method = connectWifiByReflectMethod(networkId);
            if (null == method) {
                L.i("connetionConfiguration");
                // 连接配置好指定ID的网络
                return connetionConfiguration(networkId);
            } else {
                L.i("connectWifiByReflectMethod");
            }
            // True here reports only that the reflective call returned, not that the connection
            // came up.
            return true;
        }
        return false;
    }

    /**
     * 没有网络id的情况重连网络
     */
    public boolean reassociate() {
        return mWifiManager.reassociate();
    }

    // 有BSSID的ssid连接方式
    public boolean connectToWifiForBSSID(WifiConfiguration conf, String bssid) {
        // The passed configuration is changed in place to open key management with a fixed BSSID
        // and written back before the current network is touched.
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        conf.BSSID = bssid;
        mWifiManager.updateNetwork(conf);

        mWifiManager.saveConfiguration();

        // Needs a current connection whose SSID is in the cached configurations; otherwise this
        // lookup yields null and nothing more is done. The method returns false whatever happens.
        WifiConfiguration config = getCurrWifiConfiguration();
        if (config == null) {
            return false;
        }
        // Disconnecting before re-enabling makes the reconnect pick up the BSSID just written to
        // the current network's configuration.
        mWifiManager.disconnect(); // 去除当前连接
        config.BSSID = bssid;
        mWifiManager.updateNetwork(config);
        mWifiManager.enableNetwork(config.networkId, true);
        mWifiManager.reconnect();
        return false;
    }

    // 获取已经配置好的网络
    public int getConfigNetworkId(String ssid) {
        // Uses the cached list, so the id reflects the last refresh.
        WifiConfiguration config = getConfigNetwork(ssid);
        if (null != config) {
            return config.networkId;
        }
        return -1;
    }

    /**
     * 获取可见的配置好的，在附近的
     * 
     * @param ssid
     */
    public int getVisibleConfigNetworkId(String ssid) {
        // 0 is returned when the SSID has no saved entry, or when its entry is neither current nor
        // enabled and the SSID is absent from the live scan results.
        int result = 0;
        WifiConfiguration config = getConfigNetwork(ssid);
        if (config != null) {
            switch (config.status) {
            case WifiConfiguration.Status.CURRENT: {
                result = config.networkId;
            }
                break;
            case WifiConfiguration.Status.ENABLED: {
                result = config.networkId;
            }
                break;
            // A saved but disabled network still counts when it is in range, judged by
            // isScanSSIDExist.
            default:
                if (this.isScanSSIDExist(ssid)) {
                    result = config.networkId;
                }
                break;
            }
        }
        return result;
    }

    // 根据给定的WIFI名称获取已经配置的网络--做个缓存
    public WifiConfiguration getConfigNetwork(String ssid) {

        // An empty or null SSID, or no cached list, yields null without a search.
        if (TextUtils.isEmpty(ssid)) {
            return null;
        } else if (this.mWifiConfigurations == null) {
            return null;
        }

        long beginTime = System.currentTimeMillis();
        // Saved SSIDs carry surrounding double quotes, so "Office" with quotes matches Office; the
        // first match in list order wins.
        for (WifiConfiguration config : mWifiConfigurations) {
            if (config.SSID.replace("\"", "").equals(ssid)) {
                return config;
            }
        }
        // Reached only when nothing matched, so only misses log their search time.
        L.i("getConfigNetwork耗时：" + (System.currentTimeMillis() - beginTime));
        return null;
    }

    // 根据给定的网络id获取配置好的网络
    public WifiConfiguration getConfigNetwork(int networkId) {

        // Queries the service on each call, unlike the SSID overload, so it sees networks added
        // since the last cache refresh; getCurrWifiConfiguration ends here with -1 when the
        // current SSID is not cached, and that id matches no saved entry.
        List<WifiConfiguration> configNetworks = getConfigNetworks();
        if (null == configNetworks) {
            return null;
        }

        for (WifiConfiguration wc : configNetworks) {
            if (wc.networkId == networkId) {
                return wc;
            }
        }
        return null;
    }

    // 根据当前的WIFI名称获取已经配置的网络
    public WifiConfiguration getCurrWifiConfiguration() {
        // 得到当前连接的wifi名称
        String currSSID = getCurrentConnectSSID();

        // 得到当前的netWorkid
        int currNetworkId = getConfigNetworkId(currSSID);
        // 得到已经配置好的网络
        return getConfigNetwork(currNetworkId);
    }

    // 连接指定配置好的网络
    public boolean connetionConfiguration(int networkId) {
        L.i("connetionConfiguration networkId=" + networkId);
        // disableAll runs first so that enableNetwork leaves this network as the only one enabled;
        // the result is enableNetwork's own.
        boolean isSuccess = false;

        // 设置所有的配置网络为不可用
        disableAll();

        // 重连配网
        isSuccess = mWifiManager.enableNetwork(networkId, true);

        L.i("isSuccess=" + isSuccess);
        return isSuccess;
    }

    // 设置所有的配置网络为不可用
    private void disableAll() {
        List<WifiConfiguration> configs = getConfigNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            // 已禁用的网络不再重复禁用
            if (config.status != WifiConfiguration.Status.DISABLED) {
                // Each saved network not already disabled is disabled one call at a time; failures
                // are not collected.
                mWifiManager.disableNetwork(config.networkId);
            }
        }
    }

    // 打印出优先级情况
    public void showPriority() {
        List<WifiConfiguration> configs = getConfigNetworks();
        for (WifiConfiguration config : configs) {
            L.i(config.SSID + "," + config.priority);
        }
    }

    /**
     * Finds a declared WifiManager method by name whose first parameter is int and invokes it with
     * netId; returns it on success, or null when absent, when the call throws, or on API levels
     * other than 14–15 and 17 up.
     */
    private Method connectWifiByReflectMethod(int netId) {
        Method connectMethod = null;
        // Android API 17 上添加的该方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            L.i("connectWifiByReflectMethod road 1");
            Method[] methods = this.mWifiManager.getClass()
                    .getDeclaredMethods();
            for (Method methodSub : methods) {
                // Name match ignores case, and the first overload with an int first parameter is
                // taken.
                if ("connect".equalsIgnoreCase(methodSub.getName())) {
                    Class<?>[] types = methodSub.getParameterTypes();
                    if (types != null && types.length > 0
                            && "int".equalsIgnoreCase(types[0].getName())) {
                        connectMethod = methodSub;
                        break;
                    }
                }
            }
            if (null != connectMethod) {
                try {
                    // Two arguments are passed, netId and a null second argument, so the match
                    // must take exactly two parameters or invoke throws.
                    connectMethod.invoke(this.mWifiManager, netId, null);
                    return connectMethod;
                } catch (Exception e) {
                    e.printStackTrace();
                    L.i("connectWifiByReflectMethod Android "
                            + Build.VERSION.SDK_INT + " error!");
                    // Returning null sends connectToWifi to the enableNetwork fallback.
                    return null;
                }
            }
            return connectMethod;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Android API 14、15
            L.i("connectWifiByReflectMethod road 3");
            // API 14 and 15 use a method named connectNetwork called with netId alone.
            for (Method methodSub : this.mWifiManager.getClass()
                    .getDeclaredMethods()) {
                if ("connectNetwork".equalsIgnoreCase(methodSub.getName())) {
                    Class<?>[] types = methodSub.getParameterTypes();
                    if (types != null && types.length > 0
                            && "int".equalsIgnoreCase(types[0].getName())) {
                        connectMethod = methodSub;
                        break;
                    }
                }
            }
            if (null != connectMethod) {
                try {
                    connectMethod.invoke(this.mWifiManager, netId);
                    return connectMethod;
                } catch (Exception e) {
                    e.printStackTrace();
                    L.i("connectWifiByReflectMethod Android "
                            + Build.VERSION.SDK_INT + " error!");
                    return null;
                }
            }
            return connectMethod;
        }
        // API 16, and levels below 14, always take this path, leaving the connection to
        // connetionConfiguration.
        return null;
    }

    // 设置高优先级
    public void setMaxPriority(int networkId, String ssid) {
        // Read before the target lookup so the comparison below uses the highest priority across
        // all saved networks.
        int maxPriority = getMaxPriority();
        WifiConfiguration config = getConfigNetwork(networkId);
        // Only a network strictly below the current maximum is raised, to maximum + 1; the network
        // already holding the maximum is left as is. A networkId that is not configured is left.
        if (config == null) {
            return;
        }
        if (maxPriority > config.priority) {
            try {
                // Reads the public priority field by reflection; the following loop only logs
                // every public field name.
                Field field = config.getClass().getField("priority");
                Field[] fields = config.getClass().getFields();
                for (Field f : fields) {
                    L.i(f.getName());
                }
                field.setAccessible(true);
                // For example, with a maximum of 5 and this network at 2, the network is set to 6
                // and then saved.
                field.setInt(config, maxPriority + 1);
                mWifiManager.updateNetwork(config);
                mWifiManager.saveConfiguration();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Looked up again through the service so the log shows the priority as now saved.
        L.i(getConfigNetwork(networkId).SSID + ",setMaxPriority:"
                + getConfigNetwork(networkId).priority);
    }

    // 获取优先级的最大值
    public int getMaxPriority() {
        List<WifiConfiguration> configs = getConfigNetworks();
        // Starting at 0 means an empty list, or one where every priority is negative, gives 0.
        int maxPriority = 0;
        if (configs == null) {
            return maxPriority;
        }
        for (WifiConfiguration config : configs) {
            if (config.priority > maxPriority) {
                maxPriority = config.priority;
            }
        }
        return maxPriority;
    }

    // 开始扫描网络
    public void startScan() {
        // Scan requests are posted to the main looper, so timer-thread calls return at once and
        // the scan starts on the main thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                boolean isScanSucc = mWifiManager.startScan();
                L.i("isScanSucc=" + isScanSucc);
            }
        });
    }

    /**
     * 判断搜索到的SSID是否存在
     * 
     * @param ssid
     * @return boolean
     */
    public boolean isScanSSIDExist(String ssid) {
        L.i("isScanSSIDExist:" + ssid);
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }

        // Checks the live scan list rather than resultMaps, and strips only double quotes, so a
        // name with an asterisk or single quote must be passed as the platform reports it.
        List<ScanResult> scanList = getScanResults();
        if (scanList == null) {
            return false;
        } else if (scanList.size() == 0) {
            return false;
        }

        for (ScanResult sr : scanList) {
            if (ssid.equals(sr.SSID.replace("\"", ""))) {
                return true;
            }
        }
        return false;
    }

    // 得到MAC地址
    public String getMacAddress() {
        // Connection info is fetched twice; the literal "NULL" stands for no info.
        return (mWifiManager.getConnectionInfo() == null) ? "NULL" : mWifiManager.getConnectionInfo().getMacAddress();
    }

    // 获取BSSID
    public String getBSSID() {
        return mWifiManager.getConnectionInfo() == null ? "NULL" : mWifiManager
                .getConnectionInfo().getBSSID();
    }

    // 获取当前连接的SSID
    public String getCurrentConnectSSID() {
        WifiInfo wifiInfo = getCurrentWifiConnectionInfo();
        if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) {
            return null;
        }
        return wifiInfo.getSSID().replace("\"", "");
    }

    // 得到IP地址
    public String getIpAddress() {
        int i = mWifiManager.getConnectionInfo() == null ? 0 : mWifiManager
                .getConnectionInfo().getIpAddress();
        if (i != 0) {
            return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
                    + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
        }
        return "0.0.0.0";
    }

    // 获取当前连接的WiFi信息
    public WifiInfo getCurrentWifiConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    // 更新配置的网络
    public int updateNetwork(WifiConfiguration config) {
        return mWifiManager.updateNetwork(config);
    }

    // 保存配置
    public boolean saveConfiguration() {
        return mWifiManager.saveConfiguration();
    }

    // 得到网络ID
    public int getNetWorkId() {
        WifiInfo wifiInfo = getCurrentWifiConnectionInfo();
        // 0 stands for "no connection info".
        return wifiInfo == null ? 0 : wifiInfo.getNetworkId();
    }

    // 得到wifiInfo的所有信息
    public String getWifiInfo() {
        return (mWifiManager.getConnectionInfo() == null) ? "NULL"
                : mWifiManager.getConnectionInfo().toString();
    }

    // 获得Wifi状态码
    public int getWifiState() {
        return mWifiManager.getWifiState();
    }

    // 获得网关地址
    public String getGatewayIp() {
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        // formatIpAddress reads the gateway int in the same low-byte-first order as getIpAddress.
        return Formatter.formatIpAddress(dhcpInfo.gateway);
    }

    // 添加一个网络并连接
    public void addNetWorkAndConn(WifiConfiguration configuration) {
        // enableNetwork with true asks the platform to connect to the new id and disable the
        // others.
        int wcgId = mWifiManager.addNetwork(configuration);
        mWifiManager.enableNetwork(wcgId, true);
    }

    public boolean removeNetwork(String ssid) {
        L.i("removeNetwork target SSID:" + ssid);
        // Quotes are stripped from each saved SSID before the comparison, and only the first match
        // is removed.
        if (ssid == null || TextUtils.isEmpty(ssid)) {
            return false;
        }
        List<WifiConfiguration> configNetworks = getConfigNetworks();
        for (WifiConfiguration wc : configNetworks) {
            if (ssid.equals(wc.SSID.replace("\"", ""))) {
                L.i("removeNetwork position SSID:" + wc.SSID + ",status:"
                        + wc.status + ",networkId:" + wc.networkId);
                // True is returned once a match is found, whatever removeNetwork reported; the
                // cache is reloaded so later SSID lookups miss the removed entry.
                boolean isRemoved = mWifiManager.removeNetwork(wc.networkId);
                 L.i("removeNetwork:"+isRemoved);
                 mWifiManager.saveConfiguration();
                initWifiConfigs();
                return true;
            }
        }
        return false;
    }

    /**
     * 删除指定网络id的网络
     * 
     * @param networkId
     */
    public void removeNetwork(int networkId) {
        // Saves even when the removal reported false, and leaves the SSID cache unchanged.
        boolean isRemoved = mWifiManager.removeNetwork(networkId);
        L.i("removeNetwork:" + isRemoved);
        mWifiManager.saveConfiguration();
    }

    /**
     * 结束当前网络连接
     */
    public void removeCurrentNetwork() {
        mWifiManager.disconnect();
    }

    // 断开指定ID的网络
    public void disConnectionWifi(int netId) {
        // Disabling first keeps the platform from reconnecting to this network right after the
        // disconnect.
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    // ssid转为wificonfiguration的封装
    public WifiConfiguration getWifiConfFromSSID(String ssid) {
        if (ssid == null || TextUtils.isEmpty(ssid)) {
            return null;
        }
        List<WifiConfiguration> configNetworks = getConfigNetworks();
        for (WifiConfiguration wc : configNetworks) {
            // Strips single quotes as well as double quotes, so it can match names
            // getConfigNetwork(String) does not.
            if (ssid.equals(wc.SSID.replace("\"", "").replace("'", ""))) {
                return wc;
            }
        }
        return null;
    }

    // 创建空置WifiConfiguration 帮助方法
    private WifiConfiguration createWifiConfiguration(String ssid) {
        // Every allowed-set is cleared so the two branches below start from empty bitsets.
        WifiConfiguration wcg = new WifiConfiguration();
        wcg.allowedAuthAlgorithms.clear();
        wcg.allowedGroupCiphers.clear();
        wcg.allowedKeyManagement.clear();
        wcg.allowedPairwiseCiphers.clear();
        wcg.allowedProtocols.clear();
        wcg.SSID = ssid;
        return wcg;
    }

    // 创建WifiConfiguration
    public WifiConfiguration createWifiConfiguration(String ssid, String pwd) {
        WifiConfiguration wc = createWifiConfiguration(ssid);

        // A null or empty password builds an open network with no key management; any other value
        // builds a WPA-PSK one.
        if (null == pwd || TextUtils.isEmpty(pwd)) {
            L.i("null == pwd || TextUtils.isEmpty(pwd)");
            wc.hiddenSSID = false;
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wc.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.status = WifiConfiguration.Status.ENABLED;
        } else {
            L.i("! (null == pwd || TextUtils.isEmpty(pwd))");
            // 64位十六进制的密钥直接使用，否则加引号
            if (pwd.matches("[0-9A-Fa-f]{64}")) {
                wc.preSharedKey = pwd;
            } else {
                // For example, abc12345 becomes "abc12345" with the quotes included in the stored
                // string.
                wc.preSharedKey = '"' + pwd + '"';
            }

            // Password networks are marked hidden so the platform probes for the SSID directly;
            // open networks are not.
            wc.hiddenSSID = true;
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wc.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.status = WifiConfiguration.Status.ENABLED;
        }
        return wc;
    }

    public void disconnect() {
        mWifiManager.disconnect();
    }

    // 断开指定wifi
    public void disableNetwork(int netId) {
        mWifiManager.disableNetwork(netId);
    }

    public int getState() {
        return mWifiManager.getWifiState();
    }

    // 获取网络
    public int addWifiConfig(WifiConfiguration configuration) {
        int addId = mWifiManager.addNetwork(configuration);
        L.i("addWifiConfig.addId=" + addId);
        return addId;
    }

    public WifiInfo getConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * 判断两个网络的信号高低
     * @param rssiA
     * @param rssiB
     * @return A > B->return true
     */
    public boolean compareSignalLevel(int rssiA, int rssiB) {
        // True when A is the stronger reading, for example -50 against -70 dBm; equal strength
        // gives false.
        return WifiManager.compareSignalLevel(
                rssiA, rssiB) > 0;
    }

    // 收到扫描结果后刷新缓存的扫描数据和配置信息
    private class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.i("WifiScanReceiver");
            // Both caches refresh on every broadcast, so getConfigNetwork(String) and resultMaps
            // follow each scan.
            initScanData();
            initWifiConfigs();
        }
    }

    /**
     * Runs on the timer's own thread and only hands the scan request to startScan.
     */
    private class WifiScanTask extends TimerTask {
        @Override
        public void run() {
            L.i("WifiScanTask.run");
            // Each run posts a new scan request whether or not the last one has finished.
            startScan();
        }
    }
}
