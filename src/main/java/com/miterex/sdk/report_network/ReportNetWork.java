/*
 * Holds one server's ping result and turns it into a JSON object for the report request. Fields
 * are set through the setters, and toJson writes each one under its own name, with the latency
 * list as a JSON array.
 */
package com.miterex.sdk.report_network;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportNetWork {
    /**
     * Stays null unless setDevice_id is called, as do game_code and log_time.
     */
    private String device_id;
    private String game_code;
    private String ip_server;
    private int package_size;
    private int package_num;
    private int lost;
    private String log_time;
    /**
     * Reply times in the order they were read; getLatency and setLatency share the same list
     * object rather than a copy.
     */
    private ArrayList<Float> latency;

    public ArrayList<Float> getLatency() {
        return latency;
    }

    public void setLatency(ArrayList<Float> latency) {
        this.latency = latency;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getGame_code() {
        return game_code;
    }

    public void setGame_code(String game_code) {
        this.game_code = game_code;
    }

    public String getIp_server() {
        return ip_server;
    }

    public void setIp_server(String ip_server) {
        this.ip_server = ip_server;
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

    public int getLost() {
        return lost;
    }

    public void setLost(int lost) {
        this.lost = lost;
    }

    public String getLog_time() {
        return log_time;
    }

    public void setLog_time(String log_time) {
        this.log_time = log_time;
    }

    /**
     * Used for logging; the latency list prints through its own toString.
     */
    @Override
    public String toString() {
        return "ReportNetWork{" +
                "device_id='" + device_id + '\'' +
                ", game_code='" + game_code + '\'' +
                ", ip_server='" + ip_server + '\'' +
                ", package_size=" + package_size +
                ", package_num=" + package_num +
                ", lost=" + lost +
                ", log_time='" + log_time + '\'' +
                ", latency=" + latency +
                '}';
    }

    /**
     * Fields that are still null, such as unset strings, are left out of the object, since
     * org.json removes a key that is put with a null value.
     */
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", this.getDevice_id());
            jsonObject.put("game_code", this.getGame_code());
            jsonObject.put("ip_server", this.getIp_server());
            // The numbers go in as JSON numbers, not strings.
            jsonObject.put("package_size", this.getPackage_size());
            jsonObject.put("package_num", this.getPackage_num());
            jsonObject.put("lost", this.getLost());
            jsonObject.put("log_time", this.getLog_time());
            // Wrapped in a JSONArray, so it is written as an array of numbers.
            jsonObject.put("latency", new JSONArray(this.getLatency()));
        } catch (JSONException e) {
            // A failed put leaves the object with the keys added before it, and the object is
            // still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
