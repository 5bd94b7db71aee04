/*
 * Applies a static IPv4 setup for Wi-Fi in two ways and checks reachability with ping.
 * setV3UpStaticIp writes the address, prefix length, gateway and DNS server into the hidden
 * link-properties object of a WifiConfiguration through reflection. setV3DownStaticIp stores the
 * same values as strings in system settings instead. The private setters each fetch the
 * "linkProperties" field again and replace the contents of one of its lists, so they share that
 * object and quietly do nothing when it is null. ping runs the shell ping command and reports
 * whether it exited with status zero.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.provider.Settings;
import android.text.TextUtils;

import com.talvelio.api.lling.utils.L;
import com.talvelio.api.lling.utils.ReflectUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * WiFi静态IP配置工具
 * 
 */
public class WifiNetworkConfigUtils {

    private WifiNetworkConfigUtils(){
        
    }
    
    /**
     * Does nothing when ip is null or empty. The steps run in order: assignment, address, gateway,
     * then DNS. Each failure, whether from reflection or address lookup, is caught and logged, so
     * the caller gets no signal and wc can be left half changed. For example, if the DNS lookup
     * fails, the assignment, address and gateway are already written but the old DNS list stays.
     */
    public static void setV3UpStaticIp(WifiConfiguration wc, String ip,
            String netMask, String gateWay, String dns) {
        try {
            if (!TextUtils.isEmpty(ip)) {
                setIpAssignment("STATIC", wc); 
                // the prefix length is the count of set bits in the netmask, e.g. 255.255.255.0 gives 24
                setIpAddress(InetAddress.getByName(ip),
                        new BigInteger(1, InetAddress.getByName(netMask).getAddress()).bitCount(), wc);
                setGateway(InetAddress.getByName(gateWay), wc);
                setDNS(InetAddress.getByName(dns), wc);
            } 
        } catch (SecurityException e) {
            // Concatenating with "" turns a null exception message into the text "null", so the
            // logger always receives a string.
            L.e("" + e.getMessage());
        } catch (IllegalArgumentException e) {
            L.e("" + e.getMessage());
        } catch (NoSuchFieldException e) {
            L.e("" + e.getMessage());
        } catch (IllegalAccessException e) {
            L.e("" + e.getMessage());
        } catch (UnknownHostException e) {
            L.e("" + e.getMessage());
        } catch (NoSuchMethodException e) {
            L.e("" + e.getMessage());
        } catch (ClassNotFoundException e) {
            L.e("" + e.getMessage());
        } catch (InstantiationException e) {
            L.e("" + e.getMessage());
        } catch (InvocationTargetException e) {
            L.e("" + e.getMessage());
        }
    }
    
    /**
     * Writes five keys through the application context's content resolver. The value "1" turns
     * static addressing on and the other four carry the raw strings. Nothing is validated or
     * parsed here, and each put is a separate write, so an earlier key stays written if a later
     * one fails.
     */
    public static void setV3DownStaticIp(Context context, String ip, String netMask, 
            String gateWay, String dns){
        Settings.System.putString(context.getApplicationContext().getContentResolver(),
                "wifi_use_static_ip", "1");
        Settings.System.putString(context.getApplicationContext().getContentResolver(), 
                "wifi_static_dns1", dns);
        Settings.System.putString(context.getApplicationContext().getContentResolver(),
                "wifi_static_gateway", gateWay);
        Settings.System.putString(context.getApplicationContext().getContentResolver(), 
                "wifi_static_netmask", netMask);
        Settings.System.putString(context.getApplicationContext().getContentResolver(), 
                "wifi_static_ip", ip);
    }
    
    /**
     * 设置是否使用静态IP
     * 
     * @param assign
     * @param wifiConf
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    @SuppressWarnings("unchecked")
    private static void setIpAssignment(String assign, WifiConfiguration wifiConf) 
            throws SecurityException, IllegalArgumentException, 
            NoSuchFieldException, IllegalAccessException {
        
        // Sets the field named "ipAssignment" from the given constant name, here "STATIC".
        ReflectUtils.setEnumField(wifiConf, assign, "ipAssignment");
    }

    /**
     * 设置ip地址
     * 
     * @param addr
     * @param prefixLength
     * @param wifiConf
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws InvocationTargetException
     */
    @SuppressWarnings("unchecked")
    private static void setIpAddress(InetAddress addr, int prefixLength, 
            WifiConfiguration wifiConf) throws SecurityException, 
            IllegalArgumentException, NoSuchFieldException, 
            IllegalAccessException, NoSuchMethodException, 
            ClassNotFoundException, InstantiationException, 
            InvocationTargetException {
        
        // A configuration without link properties is left untouched, and no error is reported.
        Object linkProperties = ReflectUtils.getField(wifiConf, "linkProperties");
        if (linkProperties == null) {
            return;
        }

        // LinkAddress is loaded by name and built through its public (InetAddress, int)
        // constructor. If the platform lacks that class or constructor, ClassNotFoundException or
        // NoSuchMethodException propagate to setV3UpStaticIp.
        Class laClass = Class.forName("android.net.LinkAddress");
        Constructor laConstructor = laClass.getConstructor(new Class[] { InetAddress.class, int.class });
        Object linkAddress = laConstructor.newInstance(addr, prefixLength);
        ArrayList mLinkAddresses = (ArrayList) ReflectUtils.getDeclaredField(linkProperties, "mLinkAddresses");
        mLinkAddresses.clear();
        mLinkAddresses.add(linkAddress);
    }
    
    /**
     * 设置网关
     * 
     * @param gateway
     * @param wifiConf
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws InvocationTargetException
     */
    @SuppressWarnings("unchecked")
    private static void setGateway(InetAddress gateway, WifiConfiguration wifiConf)
            throws SecurityException, IllegalArgumentException, 
            NoSuchFieldException, IllegalAccessException, 
            ClassNotFoundException, NoSuchMethodException, 
            InstantiationException, InvocationTargetException  {
        
        Object linkProperties = ReflectUtils.getField(wifiConf, "linkProperties");
        if (linkProperties == null) {
            return;
        }

        // The RouteInfo built from the gateway alone replaces every existing route in mRoutes, so
        // exactly one route remains.
        Class routeInfoClass = Class.forName("android.net.RouteInfo");
        Constructor routeInfoConstructor = routeInfoClass.getConstructor(new Class[] { InetAddress.class });
        Object routeInfo = routeInfoConstructor.newInstance(gateway);
        ArrayList mRoutes = (ArrayList) ReflectUtils.getDeclaredField(linkProperties, "mRoutes");
        mRoutes.clear();
        mRoutes.add(routeInfo);
    }
    
    /** 
     * 设置DNS 
     * @param dns 
     * @param wifiConf 
     * @throws IllegalAccessException 
     * @throws IllegalArgumentException 
     * @throws NoSuchFieldException 
     * @throws SecurityException 
     */  
    @SuppressWarnings("unchecked")
    private static void setDNS(InetAddress dns, WifiConfiguration wifiConf) 
            throws SecurityException, IllegalArgumentException, 
            NoSuchFieldException, IllegalAccessException {  
        
        Object linkProperties = ReflectUtils.getField(wifiConf, "linkProperties");
        if (linkProperties == null) {
            return;
        }
        
        // The list is cleared and refilled with one entry, so only a single DNS server can be
        // configured through this path.
        ArrayList<InetAddress> mDnses = (ArrayList<InetAddress>) ReflectUtils.getDeclaredField(linkProperties, "mDnses");
        mDnses.clear();
        mDnses.add(dns);
    }
    
    /**
     * ping指定地址，成功返回true
     * 
     * @param ipAddr
     * @return
     */
    public static boolean ping(String ipAddr) {
        
        Process p = null;
        try {
            // The -c 3 option sends three echo requests and -w 5 sets a five second overall
            // deadline, so the command ends on its own.
            p = Runtime.getRuntime().exec("ping -c 3 -w 5 " + ipAddr);
            // Blocks until the ping process exits. Only exit status 0 counts as reachable.
            int status = p.waitFor();

            if (status != 0) {
                return false;
            } 
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the success return, so the child process is always
            // released.
            if (p != null) {
                p.destroy();
            }
        }
        return true;
    }
}
