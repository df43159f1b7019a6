/*
 * Holds an IP configuration: assignment mode, address, prefix, gateway and two DNS servers, which
 * can be stored as JSON and packed into bytes for Bluetooth transfer. fromJson and toJson wrap
 * GsonHelper and return null on any failure. getBluetoothData picks a one-byte DHCP form or a
 * fixed 18-byte form, and the ordinals of the IpAssignment enum are the numeric codes stored in
 * ipAssignment.
 */
package cn.soldalix.groups.logic.transport.data;

import android.util.Log;

import cn.soldalix.groups.utils.GsonHelper;

import java.io.Serializable;

public class IpConfigurationInfo implements Serializable{
    /**
     * Holds an IpAssignment ordinal: STATIC 0, DHCP 1, PPPOE 2, UNASSIGNED 3.
     */
    public int ipAssignment;
    public String ip;
    public String networkPrefix;
    public String gateway;
    public String dns1;
    public String dns2;

    public IpConfigurationInfo() {
    }

    public IpConfigurationInfo(int ipAssignment,String ip, String networkPrefix, String gateway, String dns1, String dns2) {
        this.ipAssignment = ipAssignment;
        this.ip = ip;
        this.networkPrefix = networkPrefix;
        this.gateway = gateway;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }

    /**
     * Uses blank strings rather than nulls so getBluetoothData can split them without
     * NullPointerException; with blank fields every byte after the first stays 0.
     */
    public IpConfigurationInfo(int ipAssignment) {
        this.ipAssignment = ipAssignment;
        this.ip = "";
        this.networkPrefix = "";
        this.gateway = "";
        this.dns1 = "";
        this.dns2 = "";
    }

    /**
     * A parse failure is swallowed and returns null.
     */
    public static IpConfigurationInfo fromJson(String json) {
       IpConfigurationInfo config = null;
        try {
            config = GsonHelper.getGson().fromJson(json, IpConfigurationInfo.class);
        } catch (Exception ignored) {
        }
        return config;
    }

    public static String toJson(IpConfigurationInfo info) {
        String json = null;
        try {
            json = GsonHelper.getGson().toJson(info);
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * DHCP: one byte with the assignment; otherwise 18 bytes:
     * assignment, ip[4], prefix, gateway[4], dns1[4], dns2[4].
     */
    public byte[] getBluetoothData() {
        // DHCP (ordinal 1) needs no addresses, so only the mode byte is sent.
        if (ipAssignment == IpAssignment.DHCP.ordinal()) {
            return new byte[]{(byte) ipAssignment};
        } else {
            // Array entries start at 0, so any part that is missing or fails to parse is sent as
            // zero bytes.
            byte[] data = new byte[18];

            // Each string is split on literal dots, and an address is used only when it has
            // exactly four parts. The (byte) cast keeps the low 8 bits, so a part of 192 is stored
            // as the signed value -64.
            String[] ipStrings = ip.split("\\.");
            String[] gatewayStrings = gateway.split("\\.");
            String[] dns1Strings = dns1.split("\\.");
            String[] dns2Strings = dns2.split("\\.");
            // The try sits inside the loop, so one bad number zeroes only its own byte and the
            // rest are still filled.
            for (int i = 0; i < data.length; i++) {
                try {
                    switch (i) {
                        case 0:
                            data[i] = (byte) ipAssignment;
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (ipStrings.length == 4) {
                                data[i] = (byte) Integer.parseInt(ipStrings[i - 1]);
                            }
                            break;
                        case 5:
                            // The prefix is a single number, for example 24, stored in one byte.
                            data[i] = (byte) Integer.parseInt(networkPrefix);
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            if (gatewayStrings.length == 4) {
                                data[i] = (byte) Integer.parseInt(gatewayStrings[i - 6]);
                            }
                            break;
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            if (dns1Strings.length == 4) {
                                data[i] = (byte) Integer.parseInt(dns1Strings[i - 10]);
                            }
                            break;
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            if (dns2Strings.length == 4) {
                                data[i] = (byte) Integer.parseInt(dns2Strings[i - 14]);
                            }
                            break;
                    }
                }catch (NumberFormatException e){
                    // Logs the failing index only; the byte keeps its 0.
                    Log.d("NumberFormatException","getBluetoothData data index: " +i);
                }
            }
            return data;
        }
    }

    @Override
    public String toString() {
        return "IpConfigurationInfo{" +
                "ipAssignment=" + ipAssignment +
                ", ip='" + ip + '\'' +
                ", networkPrefix='" + networkPrefix + '\'' +
                ", gateway='" + gateway + '\'' +
                ", dns1='" + dns1 + '\'' +
                ", dns2='" + dns2 + '\'' +
                '}';
    }

    /**
     * Declaration order defines the stored and transmitted codes, so reordering the constants
     * changes what existing ipAssignment values mean.
     */
    public enum IpAssignment {STATIC, DHCP, PPPOE, UNASSIGNED}


}
