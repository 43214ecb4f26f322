/*
 * Reports connectivity state, the device IP address, and the MAC addresses of the Wi-Fi and
 * Ethernet interfaces. Both MACs are cached in static fields and are looked up again only while
 * the cached value is empty or a placeholder. The Wi-Fi lookup tries, in order, WifiManager, the
 * wlan0 NetworkInterface, a shell cat of the sysfs address file, and a system property on devices
 * AppUtils flags. The Ethernet lookup reads the eth0 sysfs file and then a property.
 * readFileToString and readAll read an entire file into a string.
 */
package com.lordara.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.lordara.base.debug.logger.Logger;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class NetInfoUtils {
    private static final int[] keyTable = new int[]{61530, 80192, 101479, 86815, 14751, 53010, 72816, 17346, 93749,
            28520, 62293, 93894, 86568, 90006, 72412, 59993};
    /**
     * Both caches are null until the first lookup and keep the last value assigned.
     */
    private static String cachedWlanMac;
    private static String cachedMac;

    public static int[] getKeyTable() {
        return keyTable;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo active = getActiveNetworkInfo2(context);
        return active != null && active.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo active = getActiveNetworkInfo2(context);
        // Type 1 is ConnectivityManager.TYPE_WIFI.
        return active != null && active.isConnected() && active.getType() == 1;
    }

    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and both callers check for
        // that.
        return cm.getActiveNetworkInfo();
    }

    public static String getWlanMacAddress(Context context) {
        try {
            // The fallback chain runs only while the cache is invalid, so once a real address is
            // found, later calls return it immediately.
            if (isInvalidMac(cachedWlanMac)) {
                NetInfoUtils.cachedWlanMac = getWifiMacAddress(context);

                if (isInvalidMac(cachedWlanMac)) {
                    cachedWlanMac = getWlanMacFromInterfaces();
                    if (isInvalidMac(cachedWlanMac)) {
                        cachedWlanMac = getWlanMacFromFile(context);
                    }
                }

                if (isInvalidMac(cachedWlanMac) && AppUtils.isZxicDevice()) {
                    String wifiMac = SystemPropertyUtils.getSystemProperty("ro.wifimac");
                    // The property is taken only if it is valid; otherwise the earlier placeholder
                    // stays.
                    cachedWlanMac = isInvalidMac(wifiMac) ? cachedWlanMac : wifiMac;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception, the cache holds whatever the last completed step assigned, which can
        // still be null.
        return cachedWlanMac;
    }

    public static String getMacAddress(Context context) {
        try {
            if (isInvalidMac(cachedMac)) {
                NetInfoUtils.cachedMac = getEthernetMacAddress(context);

                if (isInvalidMac(cachedMac) && AppUtils.isZxicDevice()) {
                    String mac = SystemPropertyUtils.getSystemProperty("ro.mac");
                    cachedMac = isInvalidMac(mac) ? cachedMac : mac;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the Wi-Fi path, this method never returns null or empty: such a value becomes the
        // all-zero address and is cached.
        if (TextUtils.isEmpty(cachedMac)) {
            cachedMac = "00:00:00:00:00:00";
        }
        return cachedMac;
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );
        WifiInfo info = wifiMgr.getConnectionInfo();
        String macAddr = info.getMacAddress();
        // On an invalid first read, Wi-Fi may be switched on, and off again if the global setting
        // said it was off, before the address is read a second time.
        if (isInvalidMac(macAddr)) {
            try {
                // switch wifi on, and back off if it was off, before reading the MAC again
                if (AppUtils.enabled) {
                    // A missing setting throws SettingNotFoundException, which the catch below
                    // absorbs, leaving macAddr as first read.
                    int state = Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_ON);
                    if (!wifiMgr.isWifiEnabled()) {
                        wifiMgr.setWifiEnabled(true);
                        if (state == 0) {
                            wifiMgr.setWifiEnabled(false);
                        }
                    }
                }
                // The second read uses the same WifiInfo object obtained before the toggle.
                macAddr = info.getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macAddr;
    }

    private static boolean isInvalidMac(String mac) {
        // Null, empty, all-zero and 02:00:00:00:00:00 all count as missing.
        return TextUtils.isEmpty(mac) || TextUtils.equals("00:00:00:00:00:00", mac) || TextUtils.equals("02:00:00:00:00:00", mac);
    }

    private static String getEthernetMacAddress(Context context) {
        return readMacAddress(context, "eth0");
    }

    private static String readMacAddress(Context context, String name) {
        String mac = "";
        String address = "/sys/class/net/" + name + "/address";
        mac = FileUtils.readFile(address);
        Logger.info("MAC", mac);
        // A colon-separated MAC is 17 characters, such as "aa:bb:cc:dd:ee:ff", so the substring
        // drops a trailing newline; anything shorter becomes the all-zero address.
        if (!StringUtils.isEmpty(mac) && mac.length() >= 17) {
            mac = mac.substring(0, 17);
        } else {
            mac = "00:00:00:00:00:00";
        }
        return mac;
    }

    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface.
                    getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {

        }

        return "0.0.0.0";
    }

    private static String getWlanMacFromInterfaces() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the wlan0 interface is considered, and the first match returns at once.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] addr = networkInterface.getHardwareAddress();
                if (addr == null) {
                    return "02:00:00:00:00:00";
                }
                StringBuilder buffer = new StringBuilder();
                for (byte mac : addr) {
                    // %02X writes two uppercase digits per byte, treating it as unsigned: bytes
                    // 0x1a and 0xff give "1A:FF:" before the trailing colon is removed.
                    buffer.append(String.format("%02X:", mac));
                }
                if (buffer.length() > 0) {
                    buffer.deleteCharAt(buffer.length() - 1);
                }
                return buffer.toString();
            }
        } catch (Exception ex) {

        }
        return "02:00:00:00:00:00";
    }

    /**
     * 获取wifi模块的mac地址
     */
    public static String getWlanMacFromFile(Context context) {
        String WifiAddress = "02:00:00:00:00:00";
        String macStream = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Only the first line of the command's output is taken; with no output, WifiAddress
            // keeps the placeholder.
            for (; null != macStream; ) {
                macStream = input.readLine();
                if (macStream != null) {
                    WifiAddress = macStream.trim();
                    break;
                }

            }
        } catch (Exception e) {
            Log.e("----->NetInfoManager", "getMacAddress:" + e.toString());
        }
        // The eth0 fallback runs only when that first line was blank; its result is uppercased and
        // cut to 17 characters, and an exception leaves the empty string.
        if (TextUtils.isEmpty(WifiAddress)) {
            try {
                WifiAddress = readFileToString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("----->NetInfoManager", "getMacAddress:" + e.toString());
            }
        }
        return WifiAddress;
    }

    private static String readFileToString(String fileName) throws IOException {
        FileReader fileReader = new FileReader(fileName);
        String s = readAll(fileReader);
        fileReader.close();
        return s;
    }

    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        // Reads 4096-character chunks until read returns -1 at end of input.
        for (int r = rd.read(buf); r >= 0; r = rd.read(buf)) {
            sb.append(buf, 0, r);
        }
        return sb.toString();
    }
}
