/*
 * Holds one app-intro entry and converts it between JSON text and fields. The string constructor
 * reads the same keys that toString writes, so an entry kept as text can be rebuilt, and getBanner
 * maps the image and link data onto a Banner.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.MiteRexSDKDebug;

import org.json.JSONObject;

public class AppIntro {

	private String s_img;
	private String b_img;
	private String link;
	private String link_action;
	private String tips;
	private int position;
	private int time;

	public AppIntro() {
		
	}
	
	/**
	 * opt* turns missing keys into empty strings or 0; malformed text is logged and leaves every
	 * field at its default (null or 0) instead of throwing.
	 */
	public AppIntro(String str) {
		try {
			JSONObject json = new JSONObject(str);
			s_img = json.optString("s_img");
			b_img = json.optString("b_img");
			link = json.optString("link");
			link_action = json.optString("link_action");
			tips = json.optString("tips");
			position =json.optInt("position");
			time =json.optInt("time");
		} catch (Exception e) {
			MiteRexSDKDebug.logExeption(e);
		}
	}

	/**
	 * Null fields are dropped by JSONObject.put, so after a round trip through the string
	 * constructor they come back as empty strings.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("s_img", s_img);
			json.put("b_img", b_img);
			json.put("link", link);
			json.put("link_action", link_action);
			json.put("tips", tips);
			json.put("position", position);
			json.put("time", time);
		} catch (Exception e) {
			MiteRexSDKDebug.logMessage(e.getMessage());
		}
		return json.toString();

	}

	/**
	 * Only b_img becomes the banner image; s_img, tips, position and time are not carried over,
	 * and the name is fixed.
	 */
	public Banner getBanner(){
		Banner banner= new Banner();
		banner.setImage(b_img);
		banner.setAction(link_action);
		banner.setLink(link);
		banner.setName("App Intro");
		return banner;
	}
	public String getS_img() {
		return s_img;
	}

	public String getB_img() {
		return b_img;
	}

	public String getLink() {
		return link;
	}

	public String getLink_action() {
		return link_action;
	}

	public String getTips() {
		return tips;
	}

	public void setS_img(String s_img) {
		this.s_img = s_img;
	}

	public void setB_img(String b_img) {
		this.b_img = b_img;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLink_action(String link_action) {
		this.link_action = link_action;
	}

	public void setTips (String tips){
		this.tips = tips;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
