/*
 * Parses a package-check response into an enable flag, an interval and a list of package names.
 * Values are read whenever a result object exists, whatever the returnCode.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.MiteRexSDKDebug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PackageCheckRes extends MiteRexRes {
	private int enable;
	private ArrayList<String> package_list;
	private int interval;

	public PackageCheckRes(String jsonString) throws JSONException {
		super(jsonString);
		// Any exception while reading is logged and swallowed, so values read before the failure
		// are kept and the list may be null or partly filled.
		try {
			if (result!= null){
				if (result.has("enable")){
					enable = result.optInt("enable");
				}
				if (result.has("interval")){
					interval = result.optInt("interval");
				}
				if (result.has("package_list")){
					JSONArray listPackage = result.optJSONArray("package_list");
					// The list is created only when the key is present, so getPackage_list returns
					// null when it is absent.
					package_list =new ArrayList<String>();
					for (int i =0;i < listPackage.length();i++){
						package_list.add(listPackage.getString(i));
					}
				}
			}
		} catch (Exception e) {
			MiteRexSDKDebug.logExeption(e);
		}
	}

	public int getEnable() {
		return enable;
	}

	public ArrayList<String> getPackage_list() {
		return package_list;
	}

	public int getInterval() {
		return interval;
	}
}
