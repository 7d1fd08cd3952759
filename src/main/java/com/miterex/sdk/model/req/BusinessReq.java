/*
 * Holds six optional log fields that the caller sets one by one, and turns them into a URL-encoded
 * query fragment. getQuery builds that fragment from whichever fields are non-empty. The class is
 * Parcelable, so an instance can be written to an Android Parcel and rebuilt through CREATOR; both
 * directions must keep the same field order.
 */
package com.miterex.sdk.model.req;

import android.os.Parcel;
import android.os.Parcelable;

import com.miterex.sdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BusinessReq implements Parcelable {
	private String userName;
	private String serverID;
	private String roleName;
	private String roleID;
	private String sessionID;
	private String logType;

	public BusinessReq() {

	}

	/**
	 * Reads the fields in the same order that writeToParcel writes them (logType, userName,
	 * serverID, roleName, roleID, sessionID); if one side is reordered, values land in the wrong
	 * fields.
	 */
	protected BusinessReq(Parcel in) {
		logType = in.readString();
		userName = in.readString();
		serverID = in.readString();
		roleName = in.readString();
		roleID = in.readString();
		sessionID = in.readString();
	}

	public String getLogType() {
		return logType;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;

	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;

	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;

	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getUserName() {
		return userName;
	}

	public String getServerID() {
		return serverID;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleID() {
		return roleID;
	}

	public String getSessionID() {
		return sessionID;
	}

	/**
	 * Each non-empty field adds key=value& and empty fields are skipped, so the result is "" when
	 * all are empty and otherwise ends with "&". The keys differ from the field names: logType
	 * becomes type, and the ID fields become serverId, roleId and sessionId. Example: logType
	 * "login" and userName "a b" give type=login&userName=a+b&.
	 */
	private String getLog() throws UnsupportedEncodingException {
		String query = "";
		if (!Utils.isEmpty(logType)) {
			query += String.format("type=%s",
					URLEncoder.encode(logType, "UTF-8")) + "&";
		}
		if (!Utils.isEmpty(userName)) {
			query += String.format("userName=%s",
					URLEncoder.encode(userName, "UTF-8")) + "&";
		}
		if (!Utils.isEmpty(serverID)) {
			query += String.format("serverId=%s",
					URLEncoder.encode(serverID, "UTF-8")) + "&";
		}
		if (!Utils.isEmpty(roleName)) {
			query += String.format("roleName=%s",
					URLEncoder.encode(roleName, "UTF-8")) + "&";
		}
		if (!Utils.isEmpty(roleID)) {
			query += String.format("roleId=%s",
					URLEncoder.encode(roleID, "UTF-8")) + "&";
		}
		if (!Utils.isEmpty(sessionID)) {
			query += String.format("sessionId=%s",
					URLEncoder.encode(sessionID, "UTF-8")) + "&";
		}
		return query;
	}

	public String getQuery() throws UnsupportedEncodingException {
		return getLog();
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the order the Parcel constructor reads back.
		dest.writeString(logType);
		dest.writeString(userName);
		dest.writeString(serverID);
		dest.writeString(roleName);
		dest.writeString(roleID);
		dest.writeString(sessionID);
	}

	/**
	 * Android uses this to rebuild instances from a Parcel and to create typed arrays.
	 */
	public static final Creator<BusinessReq> CREATOR = new Creator<BusinessReq>() {
		@Override
		public BusinessReq createFromParcel(Parcel in) {
			return new BusinessReq(in);
		}

		@Override
		public BusinessReq[] newArray(int size) {
			return new BusinessReq[size];
		}
	};
}
