/*
 * Finds the hardware address of the interface named wlan0 and formats it as colon-separated
 * uppercase hex. The result is cached in a static field, so later calls return it without scanning
 * again.
 */
package com.cyralin.novel.util;

import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class MacAddressUtils {

    // MAC地址
    private static String macAddress;


    public static String getMacAddress() {
        if (macAddress != null) {
            return macAddress;
        }
        // This is set before the scan, so if no wlan0 entry is found or the scan throws, the text
        // null is what gets cached and returned.
        macAddress = "null";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] address = networkInterface.getHardwareAddress();
                if ((address == null) || (address.length == 0)) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : address) {
                    // Each byte prints as two hex digits and a colon, e.g. 0x0A, 0xFF gives 0A:FF:
                    // before the last colon is dropped.
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                String mac = buf.toString();
                // Every interface gets formatted, but only the wlan0 string is kept.
                if ("wlan0".equals(networkInterface.getName())) {
                    macAddress = mac;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "null";
        }
        return macAddress;
    }
}
