/*
 * Builds the account.updateInfo request, either for a channel alone or for profile fields such as
 * birthday, name, email, address and phone. Its auth code hashes only the call name, secret key
 * and app id, so it does not change with the profile values. getQuery always sends do, authCode,
 * appId and token, then adds each optional field only when Utils.isEmpty says it is not empty;
 * toString instead lists the five profile fields raw.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccountUpdateInfoReq extends MiteRexReq {
	private String token;
	private String dob;
	private String name;
	private String email;
	private String address;
	private String phone;
	private String channel;
	private int gender = -1;

	/**
	 * Sets only token and channel; dob, name, email, address and phone stay null.
	 */
	public AccountUpdateInfoReq(String token, String channel) {
		super("account", "updateInfo");
		this.token = token;
		this.channel = channel;
	}

	/**
	 * Sets token and the five profile fields; channel stays null.
	 */
	public AccountUpdateInfoReq(String token, String dob, String name,
			String email, String address, String phone) {
		super("account", "updateInfo");
		this.token = token;
		this.dob = dob;
		this.email = email;
		this.address = address;
		this.phone = phone;
		this.name = name;
	}

	@Override
	protected String getAuthCode() {
		// Key is account_updateInfo_<secret>_<appId>, with no user data in it.
		String key = type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY
				+ "_" + MiteRexSDKConfig.APP_ID;
		return getMd5(key);
	}

	@Override
	public String toString() {
		return MiteRexSDKConfig.MITEREX_DOMAIN + "?do=" + type + "." + method
				+ "&authCode=" + getAuthCode() + "&appId="
				+ MiteRexSDKConfig.APP_ID + "&token=" + token + "&name=" + name
				+ "&birthday=" + dob + "&email=" + email + "&address="
				+ address + "&phone=" + phone;
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		// The fixed part ends with "&" so that each optional field can be appended as key=value&;
		// token must be non-null because URLEncoder.encode throws on null.
		query.append(String.format("do=%s&authCode=%s&appId=%s&token=%s&",
				URLEncoder.encode(type + "." + method, "UTF-8"),
				URLEncoder.encode(getAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(token, "UTF-8")));

		// Add params
		if (!Utils.isEmpty(name)) {
			// Example: with only name "A B" set, the query so far reads
			// do=account.updateInfo&authCode=...&appId=...&token=...&name=A+B&.
			query.append(String.format("name=%s&", URLEncoder.encode(name, "UTF-8")));
		}
		if (!Utils.isEmpty(dob)) {
			query.append(String.format("birthday=%s&", URLEncoder.encode(dob, "UTF-8")));
		}
		if (!Utils.isEmpty(email)) {
			query.append(String.format("email=%s&", URLEncoder.encode(email, "UTF-8")));
		}
		if (!Utils.isEmpty(address)) {
			query.append(String.format("address=%s&", URLEncoder.encode(address, "UTF-8")));
		}
		if (!Utils.isEmpty(phone)) {
			query.append(String.format("phone=%s&", URLEncoder.encode(phone, "UTF-8")));
		}
		if (!Utils.isEmpty(channel)) {
			query.append(String.format("channel=%s&", URLEncoder.encode(channel, "UTF-8")));
		}

		// The extension parameters begin with their own "&", so the trailing one goes first.
		query.setLength(query.length() - 1);
		// When no optional field is set, the "&" removed above is the one after token, so the
		// fixed part still stays well formed.
		query.append(String.format("%s", getExtendParam()));
		return query.toString();
	}
}
