/*
 * Holds ping settings as plain fields with getters and setters and no checks: an enable value,
 * server addresses, an interval, and a packet size and count.
 */
package com.miterex.sdk.report_network;

import java.util.ArrayList;

public class ServerPingDetail {
    private int enable ;
    private ArrayList<String> ip_list;
    private int interval;
    private int package_size ;
    private int package_num;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up here; it is null until
     * setIp_list is called.
     */
    public ArrayList<String> getIp_list() {
        return ip_list;
    }

    public void setIp_list(ArrayList<String> ip_list) {
        this.ip_list = ip_list;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getPackage_size() {
        return package_size;
    }

    public void setPackage_size(int package_size) {
        this.package_size = package_size;
    }

    public int getPackage_num() {
        return package_num;
    }

    public void setPackage_num(int package_num) {
        this.package_num = package_num;
    }
}
