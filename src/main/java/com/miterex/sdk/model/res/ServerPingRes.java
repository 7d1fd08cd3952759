/*
 * Reads server ping settings from the inherited result object: an enable flag, the interval,
 * packet size and count, and a list of IP strings. Any exception while reading is logged and
 * swallowed, so fields set before the failure keep their values and the rest stay at defaults.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.MiteRexSDKDebug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ServerPingRes extends MiteRexRes
{
	private int enable;
	/**
	 * Null unless the response has an "ip_list" key.
	 */
	private ArrayList<String> ip_list;
	private int interval;
	private int package_size;
	private int package_num;

	public ServerPingRes(String jsonString) throws JSONException
	{
		super(jsonString);
		try {
			if(result.has("enable"))
			{
				enable = result.optInt("enable");
			}
			if(result.has("interval"))
			{
				interval = result.optInt("interval");
			}
			// The JSON keys say packet while the fields and getters say package.
			if(result.has("packet_size"))
			{
				package_size = result.optInt("packet_size");
			}
			if(result.has("packet_num"))
			{
				package_num = result.optInt("packet_num");
			}
			if(result.has("ip_list"))
			{
				ip_list = new ArrayList<String>();
				JSONArray ips = result.optJSONArray("ip_list");
				// If "ip_list" is not an array, ips is null and the resulting exception is caught
				// below, leaving ip_list empty.
				for (int i = 0; i < ips.length(); i++) {
					ip_list.add(ips.getString(i));
				}
			}
		}catch(Exception e) {
			MiteRexSDKDebug.logExeption(e);
		}

	}
	
	public int getEnable()
	{
		return enable;
	}

	public ArrayList<String> getIp_list()
	{
		return ip_list;
	}

	public int getInterval() {
		return interval;
	}

	public int getPackage_size() {
		return package_size;
	}

	public int getPackage_num() {
		return package_num;
	}

	@Override
	public String toString() {
		return "ServerPingRes{" +
				"enable=" + enable +
				", ip_list=" + ip_list +
				", interval=" + interval +
				", package_size=" + package_size +
				", package_num=" + package_num +
				'}';
	}
}
